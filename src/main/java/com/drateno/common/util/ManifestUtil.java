package com.drateno.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's meta-data from its manifest.
 */
public class ManifestUtil {

    /**
     * The meta-data value under key as a string, or "" when the app has none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                // String.valueOf turns a number or boolean given in meta-data into text. For
                // example, 12 becomes "12".
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed, and the caller still gets an empty string.
            e.printStackTrace();
        }
        return "";
    }
}
