/*
 * Activity that asks for the permissions listed in the "permissions" string-array extra and
 * finishes once a result arrives. It keeps the process id it started in across saved state and
 * finishes at once if recreated in a different process. A request is made only on first creation
 * or on a new intent, and only when ActivityCompat offers the needed method; otherwise it
 * finishes.
 */
package com.ks.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

@TargetApi(Build.VERSION_CODES.M)
public class RequestPermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "permissions";

    private static final String KEY_ORIGIN_PID = "key_original_pid";

    private int ownerPid;

    private int requestCode = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ownerPid = Process.myPid();
        } else {
            // After the process is killed and restarted the ids differ, so a restored copy
            // finishes instead of continuing.
            ownerPid = savedInstanceState.getInt(KEY_ORIGIN_PID, ownerPid);
            int currentPid = Process.myPid();
            if (ownerPid != currentPid) {
                finish();
            }
        }
        // Restored instances skip the request, so recreation alone never asks a second time.
        if (savedInstanceState == null) {
            requestFromIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        requestFromIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ORIGIN_PID, ownerPid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != this.requestCode) {
            finish();
            return;
        }

        // 如果当前没有 Activity 可以使用的兼容方法，直接返回
        if (!PermissionChecker.getInstance().hasCompatMethod("shouldShowRequestPermissionRationale")) {
            finish();
            return;
        }

        boolean[] shouldShowRationale = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            //当选择禁止且不再询问后，永远返回 false, 间接实现第二次运行可以通过这个方法判断是否被禁
            shouldShowRationale[i] = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
        }

        finish();
    }

    private void requestFromIntent(Intent intent) {
        // 如果当前没有 Activity 可以使用的兼容方法，直接返回
        if (!PermissionChecker.getInstance().hasCompatMethod("requestPermissions")) {
            finish();
            return;
        }
        String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS);
        // Uses the fixed code 101 that onRequestPermissionsResult checks before handling a result.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }


}
