/*
 * Static logging helpers that write to Android's log under one fixed tag and print nothing while
 * the enabled flag is false.
 */
package com.ks.client.ads;

import android.util.Log;

public class AdLog {

    /**
     * Public and mutable, so any caller can switch off all four helpers at runtime.
     */
    public static boolean enabled = true;

    private static boolean isEnabled() {
        return enabled;
    }

    public static void logInfo(String msg) {
        if (isEnabled()) {
            Log.i("__AY", msg);
        }
    }

    public static void logWarn(String msg) {
        if (isEnabled()) {
            Log.w("__AY", msg);
        }
    }

    public static void logError(String msg) {
        if (isEnabled()) {
            Log.e("__AY", msg);
        }
    }

    public static void logException(String msg, Throwable throwable) {
        if (isEnabled()) {
            Log.e("__AY", msg, throwable);
        }
    }
}
