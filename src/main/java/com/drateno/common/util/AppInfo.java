package com.drateno.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own package information.
 */
public class AppInfo {

    /**
     * The app's versionName, or "" when it has none.
     */
    public static String getVersion(Context context) {
        try {
            // Flags 0 fetch only the basic package info, and that is enough to hold versionName.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
