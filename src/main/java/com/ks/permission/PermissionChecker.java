/*
 * Lazily created singleton that reports whether the support library ActivityCompat class exists
 * and has a public method with a given name. RequestPermissionActivity checks it before calling
 * those methods.
 */
package com.ks.permission;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 检查 ActivityCompat 中是否提供指定的方法
 */

class PermissionChecker {
    private static PermissionChecker instance = null;
    private List<String> pendingPermissions = new ArrayList<String>();
    private List<String> deniedPermissions = new ArrayList<String>();

    public PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        if (instance == null) {
            synchronized (PermissionChecker.class) {
                if (instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }

    boolean hasCompatMethod(String methodName) {
        try {
            // Class.forName throws rather than returning null, so a missing support library ends
            // in the catch, which logs and returns false.
            Class clazz = Class.forName("android.support.v4.app.ActivityCompat");
            if (clazz == null) {
                return false;
            }
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                // Matches by name only, across public methods including inherited ones, so any
                // overload counts.
                if (methodName.equals(method.getName())) {
                    return true;
                }
            }
            return false;
        } catch (ClassNotFoundException e) {
            Log.e("PermissionManager", "class ActivityCompat not exist, please check!");
            return false;
        }
    }
}
