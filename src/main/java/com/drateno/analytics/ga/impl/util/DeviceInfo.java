package com.drateno.analytics.ga.impl.util;

import android.content.Context;

import com.drateno.analytics.util.DeviceUtils;

/**
 * The device values of the GA stream, read through DeviceUtils.
 */
public class DeviceInfo {

    /**
     * The value comes straight from DeviceUtils, so an absent ANDROID_ID gives an empty user id.
     */
    public static String getUserId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getDevice() {
        return DeviceUtils.getPhoneVersion();
    }

    public static String getOsVersion() {
        return DeviceUtils.getOsVersion();
    }
}
