package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayer, which hosts the bridge and is not rebuilt here:
 * it writes out each message that the bridge hands to Unity.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only prints, unlike Unity, which calls method on gameObject.
        System.out.println("UnityPlayer.UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
