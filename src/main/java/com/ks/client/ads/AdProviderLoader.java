/*
 * Lazily created singleton that builds the process-wide provider once. It instantiates the class
 * held in ImplRegistry through its Context constructor, runs init with a fresh empty map, and
 * caches the result in a static field for later getLoader calls.
 */
package com.ks.client.ads;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class AdProviderLoader {
    private static AdProviderLoader instance = null;
    private static AdProvider loader;
    private boolean initialized = false;
    private boolean ready = false;

    private AdProviderLoader() {
    }

    public static AdProviderLoader getInstance() {
        if (instance == null) {
            synchronized (AdProviderLoader.class) {
                if (instance == null) {
                    instance = new AdProviderLoader();
                }
            }
        }
        return instance;
    }

    protected synchronized AdProvider getLoader(Context context) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Under the method lock, concurrent first callers build the provider only once; if
        // construction throws, it stays null and the next call retries.
        if (loader == null) {
            loader = createLoader(context, new HashMap());
        }
        return loader;
    }

    private static AdProvider createLoader(Context context, Map config) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        AdProvider loader;
        Constructor loaderConstructor;
        Class implCls = ImplRegistry.implClass;
        // The registered class needs a public constructor taking a Context, or getConstructor
        // throws NoSuchMethodException.
        loaderConstructor = implCls.getConstructor(new Class[]{Context.class});
        loader = (AdProvider) loaderConstructor.newInstance(context);
        // init fills in the new map and hands it to the inner provider.
        loader.init(context, config);
        return loader;
    }
}
