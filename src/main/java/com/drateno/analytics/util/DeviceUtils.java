/*
 * Reads device values from Android settings, Build fields and the Wi-Fi service. Where a read can
 * come back null or fail, it returns "" instead, so callers can concatenate the values without
 * null checks.
 */
package com.drateno.analytics.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be missing, for example on an emulator image, and callers get "" rather
        // than null.
        return id == null ? "" : id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The Wi-Fi MAC address, or "" when it can't be read.
     */
    public static String getMacAddress(Context context) {
        try {
            // getSystemService can return null here, and the call chain would then throw; the
            // catch below turns that into "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            // A missing service, a refused permission or any other failure gives the same "" as an
            // absent address.
            return "";
        }
    }
}
