package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK's entry point, an ad service not rebuilt here: it knows the
 * placements given at init, makes a known placement playable on loadAd, and plays it once. Its
 * answers are posted to the main thread.
 */
public class VunglePub {

    private static final VunglePub sInstance = new VunglePub();

    private final AdConfig mGlobalAdConfig = new AdConfig();
    private final Set<String> mPlacements = new HashSet<>();
    private final Set<String> mPlayable = new HashSet<>();
    private VungleAdEventListener[] mListeners = new VungleAdEventListener[0];
    private boolean mInitialized;

    public static VunglePub getInstance() {
        return sInstance;
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Unlike the real SDK, which contacts Vungle's servers and can report onFailure, init here
     * ignores the context and app id and always answers onSuccess.
     */
    public void init(Context context, String appId, String[] placements, final VungleInitListener listener) {
        System.out.println("VunglePub.init " + appId + " " + Arrays.toString(placements));
        mPlacements.addAll(Arrays.asList(placements));
        post(new Runnable() {
            @Override
            public void run() {
                mInitialized = true;
                listener.onSuccess();
            }
        });
    }

    public void clearAndSetEventListeners(VungleAdEventListener... listeners) {
        mListeners = listeners;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean isAdPlayable(String placement) {
        return mPlayable.contains(placement);
    }

    public void loadAd(final String placement) {
        System.out.println("VunglePub.loadAd " + placement);
        post(new Runnable() {
            @Override
            public void run() {
                boolean available = mInitialized && mPlacements.contains(placement);
                if (available) {
                    mPlayable.add(placement);
                }
                for (VungleAdEventListener listener : mListeners) {
                    listener.onAdAvailabilityUpdate(placement, available);
                }
            }
        });
    }

    /**
     * Where the real SDK opens a full-screen ad, this play shows nothing and at once reports
     * onAdStart and then a completed onAdEnd with no click.
     */
    public void playAd(final String placement, AdConfig config) {
        System.out.println("VunglePub.playAd " + placement + " user " + config.mIncentivizedUserId);
        // the ad is used up by the play
        final boolean playable = mPlayable.remove(placement);
        post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : mListeners) {
                    if (playable) {
                        listener.onAdStart(placement);
                        listener.onAdEnd(placement, true, false);
                    } else {
                        listener.onUnableToPlayAd(placement, "No ad to play");
                    }
                }
            }
        });
    }

    public AdConfig getGlobalAdConfig() {
        return mGlobalAdConfig;
    }

    public void onResume() {
        System.out.println("VunglePub.onResume");
    }

    public void onPause() {
        System.out.println("VunglePub.onPause");
    }
}
