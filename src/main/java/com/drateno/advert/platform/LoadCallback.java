/*
 * Marker interface passed to BaseAdPlatform.loadAd; it declares no methods.
 */
package com.drateno.advert.platform;

public interface LoadCallback {
}
