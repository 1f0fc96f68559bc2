package com.drateno.common.log;

import android.util.Log;

/**
 * The SDK's one log: every part writes through it, and Yodo1Advert.setOnLog switches it.
 * d, i, e and log are the short names that some parts use for debug, info and error.
 */
public class Logger {
    /**
     * Every message carries this tag, so one logcat filter shows all SDK output.
     */
    private static final String TAG = "drateno-games-sdk";

    /**
     * Off until setOnLog(true), so nothing is printed outside debug mode.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    /**
     * The short names only forward, so they obey the same switch.
     */
    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    /**
     * log writes at debug level.
     */
    public static void log(String msg) {
        debug(msg);
    }
}
