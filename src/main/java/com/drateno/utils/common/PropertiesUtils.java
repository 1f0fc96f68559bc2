package com.drateno.utils.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads properties files from the app's assets.
 */
public class PropertiesUtils {
    private static PropertiesUtils instance;

    private PropertiesUtils() {
    }

    /**
     * Synchronized so that two threads calling first cannot each create an instance.
     */
    public static synchronized PropertiesUtils getInstance() {
        if (instance == null) {
            instance = new PropertiesUtils();
        }
        return instance;
    }

    /**
     * The value of key in the assets file, or null when the file or the key is missing.
     */
    public String getProperty(Context context, String file, String key) {
        Properties properties = new Properties();
        try {
            // An IOException from either open or load makes the result null rather than throwing.
            InputStream in = context.getAssets().open(file);
            try {
                properties.load(in);
            } finally {
                // Closed in finally, so a failed load does not leave the asset stream open.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
