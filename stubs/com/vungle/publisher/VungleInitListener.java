package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK's init listener: the answer to VunglePub.init.
 */
public interface VungleInitListener {

    void onSuccess();

    void onFailure(Throwable throwable);
}
