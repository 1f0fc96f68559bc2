/*
 * Holds the provider class that AdProviderLoader instantiates reflectively; public and
 * reassignable.
 */
package com.ks.client.ads;

public class ImplRegistry {
    public static Class implClass = AdProviderImpl.class;
}
