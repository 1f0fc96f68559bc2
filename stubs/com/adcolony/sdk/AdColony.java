package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK's entry point, an ad service not rebuilt here: a request fills a
 * zone that configure was given and is not filled for any other. Its answers are posted to the
 * main thread.
 */
public class AdColony {

    private static AdColonyAppOptions sAppOptions;
    private static final Set<String> sZones = new HashSet<>();
    static AdColonyRewardListener sRewardListener;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean configure(Context context, AdColonyAppOptions options, String appId, String... zoneIds) {
        System.out.println("AdColony.configure " + appId + " " + Arrays.toString(zoneIds) + " user " + options.mUserId);
        sAppOptions = options;
        sZones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        System.out.println("AdColony.requestInterstitial " + zoneId);
        post(new Runnable() {
            @Override
            public void run() {
                if (sZones.contains(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}
