/*
 * Keeps SDK strings in one private preferences file named drateno_sdk, through a lazily created
 * process-wide instance.
 */
package com.drateno.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's SharedPreferences; a missing key reads as null.
 * get/put and getString/putString are the same reads and writes.
 */
public class PreferenceStore {
    /**
     * Created once; the Context passed on later getInstance calls is ignored.
     */
    private static PreferenceStore instance;
    private SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Uses the application context, so holding the instance does not keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("drateno_sdk", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        // apply updates memory at once, so a following get sees the value, and writes to disk in
        // the background.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return get(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
