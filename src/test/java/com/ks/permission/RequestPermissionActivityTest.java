/*
 * A Robolectric test that starts RequestPermissionActivity with two permissions as an extra and
 * reads the request it made from its shadow. It then answers that request with both permissions
 * denied. The activity must stay open until the result arrives and must finish on it, even though
 * nothing was granted.
 */
package com.ks.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    @Test
    public void requestsExtraPermissionsAndFinishesOnResult() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionActivity.class)
                .putExtra("permissions", permissions);
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, intent)
                .setup().get();
        // Robolectric records the last requestPermissions call, with its permission array and
        // request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        assertFalse(activity.isFinishing());

        // The result reuses the recorded request code, so the activity takes it as the answer to
        // its own request.
        activity.onRequestPermissionsResult(request.requestCode, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
