package com.drateno.advert.unity;

/**
 * Hands a message to Unity: the GameObject's name, the method's name and the JSON text.
 */
public interface UnityYodo1MessageListener {

    /**
     * The arguments come in Unity's order: object name, method name, then message.
     */
    void unitySendMessage(String game, String callback, String msg);
}
