/*
 * Lazily created singleton whose getLoader returns the provider cached by AdProviderLoader,
 * creating and initialising it on first use.
 */
package com.ks.client.ads;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public class AdLoaderHolder {
    private static AdLoaderHolder instance = null;
    private boolean initialized = false;
    private boolean ready = false;

    private AdLoaderHolder() {
    }

    public static AdLoaderHolder getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, stops two threads from each building one.
        if (instance == null) {
            synchronized (AdLoaderHolder.class) {
                if (instance == null) {
                    instance = new AdLoaderHolder();
                }
            }
        }
        return instance;
    }

    public synchronized AdProvider getLoader(Context context) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return AdProviderLoader.getInstance().getLoader(context);
    }
}
