/*
 * Asks Android whether the app holds a named permission.
 */
package com.drateno.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * Whether the app holds permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also grants when this app itself holds the permission,
        // whichever process makes the call.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
