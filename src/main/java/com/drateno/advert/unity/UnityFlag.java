/*
 * Integer ad-type codes, written as the resulType field of the JSON that UnityYodo1Advertising
 * sends back to Unity.
 */
package com.drateno.advert.unity;

public class UnityFlag {

	public static final int FLAG_BANNER = 0;
	public static final int FLAG_INTERSTITIAL = 1;
	public static final int FLAG_VIDEO = 2;
	public static final int FLAG_NATIVE = 3;
	public static final int FLAG_SPLASH = 4;
}
