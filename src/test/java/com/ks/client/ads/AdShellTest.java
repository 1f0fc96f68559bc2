/*
 * Robolectric tests for the ad shell, which hands activity and service lifecycle calls to a
 * provider's delegate. They are checked through the lines written under the log tag "__AY". Each
 * test drives a component through Robolectric controllers, then searches that log for the expected
 * entries. adLog also fails the test if any entry was logged at error level.
 */
package com.ks.client.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.ks.permission.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdShellTest {

    /** What the shell and the provider wrote under AdLog's tag; an error means a catch was reached. */
    private static List<String> adLog() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("__AY")) {
            // Entries at error level or above make the test fail. The entry's message is used as
            // the failure text.
            assertTrue(item.msg, item.type < Log.ERROR);
            out.add(item.msg);
        }
        return out;
    }

    private static void runActivity(boolean normal, String provided) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("normal", normal);
        // setup runs create, start and resume, so the log gets those three calls before the back
        // press.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        AdActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // The back press must be what finishes the activity, since isFinishing was false just
        // before it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Drives the rest of the lifecycle so that the pause, stop and destroy entries exist when
        // the log is checked.
        controller.pause().stop().destroy();
        List<String> log = adLog();
        assertTrue(log.toString(), log.contains(provided));
        for (String call : new String[]{"create", "start", "resume", "backPressed", "pause", "stop", "destroy"}) {
            assertTrue(call, log.contains("activity " + call));
        }
    }

    @Test
    public void normalActivityGetsFreshDelegate() {
        runActivity(true, "provider createActivityDelegate");
    }

    @Test
    public void otherActivityAsksProviderForDelegate() {
        runActivity(false, "provider getActivityDelegate");
    }

    @Test
    public void serviceHandsCallsToDelegate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        // startCommand(0, 1) passes flags 0 and start ID 1, which is why the log is expected to
        // contain "service startCommand 1".
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent)
                .create().startCommand(0, 1);
        assertNotNull(controller.get().onBind(intent));
        List<String> log = adLog();
        assertTrue(log.toString(), log.contains("service create"));
        assertTrue(log.contains("service startCommand 1"));
        assertTrue(log.contains("service bind"));
    }

    @Test
    public void providerGetsInitParams() throws Exception {
        // Getting the loader makes the placeholder provider receive its init map. The test then
        // reads that map from a static field of the provider.
        AdProviderLoader.getInstance().getLoader(RuntimeEnvironment.getApplication());
        Map init = PlaceholderAdProvider.initParams;
        assertEquals(AdActivity.class, init.get("$activityClass"));
        assertEquals(RequestPermissionActivity.class, init.get("$activityPermissionClass"));
        assertEquals(DownloadService.class, init.get("$serviceClass"));
        assertNotNull(init.get("$sdkPath"));
        assertNotNull(init.get("$dexPath"));
    }
}
