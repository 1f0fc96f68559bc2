/*
 * Runs OnlineConfigManager through a first fetch, the 20-minute throttle, a "10" answer, a
 * fallback to the CDN file, and a CDN file that is refused. The steps share PreferenceStore values
 * (data_identifer, location_identifer, OnlineConfigParams) and the static lastRequestTime. The
 * test zeroes lastRequestTime by reflection to act as if 20 minutes had passed. Progress is
 * counted by OnlineConfig broadcasts, and the server's request log shows which URLs were asked.
 */
package com.drateno.onlineconfig;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drateno.TestHost;
import com.drateno.common.util.PreferenceStore;
import com.drateno.common.util.SignUtil;
import com.drateno.http.request.HttpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigManagerTest {
    private StandInServer server;
    /**
     * An array, so that the anonymous receiver can increment it.
     */
    private final int[] broadcasts = {0};

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fetched, stored and broadcast; not asked again within 20 minutes; then "10" keeps the stored
     * copy, and a key the config server refuses is read from the CDN file.
     */
    @Test
    public void fetchesThenUpToDateThenCdnFallback() throws Exception {
        server = TestHost.startServer("src/test/resources/analytics-servers.json");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Registered before init, so the first fetch's broadcast is counted.
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("cn.drateno.broadcastreceiverregister.OnlineConfig"));
        PreferenceStore prefs = PreferenceStore.getInstance(activity);
        HttpManager.getInstance().init(activity);
        OnlineConfigManager manager = OnlineConfigManager.getInstance();

        manager.init(activity, "game1");
        waitForBroadcasts(1);
        assertEquals("hello world", manager.getConfigParam("greeting", "none"));
        // Identifier "3" is stored from the first answer.
        assertEquals("3", prefs.getString("data_identifer"));

        manager.fetchOnlineConfig(activity); // within 20 minutes: nothing is asked
        // Zeroing lastRequestTime makes the next fetch treat the last request as long past.
        twentyMinutesPass();
        manager.fetchOnlineConfig(activity); // the server answers 10
        // A broadcast is still sent on "10", while the stored identifier stays "3".
        waitForBroadcasts(2);
        assertEquals("3", prefs.getString("data_identifer"));

        twentyMinutesPass();
        prefs.putString("location_identifer", "loc1"); // kept without a ttl: expired
        manager.init(activity, "cdngame");
        // The expired value is cleared by init itself, before any idling.
        assertEquals("", prefs.getString("location_identifer"));
        waitForBroadcasts(3);
        assertEquals("5", prefs.getString("data_identifer"));
        assertEquals("{\"greeting\":\"from Cdn\"}", prefs.getString("OnlineConfigParams"));
        assertEquals("from Cdn", manager.getConfigParam("greeting", "none"));
        // Three getData calls (game1, game1 again after the throttle, cdngame refused) and then
        // the CDN file named by SignUtil.hash of the key; the throttled fetch added none.
        assertEquals(Arrays.asList("/config/getData", "/config/getData", "/config/getData",
                "/configfiles/" + SignUtil.hash("cdngame") + ".json"), server.getRequests());

        // a CDN file without an identifier is not taken, and the next fetch may ask again
        twentyMinutesPass();
        manager.init(activity, "nocdnid");
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Six requests means getData and the CDN file for "nocdnid"; lastRequestTime back
                // at 0 lets the next fetch ask again.
                return server.getRequests().size() == 6 && lastRequestTime().getLong(null) == 0;
            }
        });
        assertEquals("5", prefs.getString("data_identifer"));
        // No fourth broadcast, since the CDN file was not taken.
        assertEquals(3, broadcasts[0]);
    }

    private void waitForBroadcasts(final int count) throws Exception {
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly: if it runs past count, the wait never ends and
                // idleUntil fails after 10 s.
                return broadcasts[0] == count;
            }
        });
    }

    private static void twentyMinutesPass() throws Exception {
        lastRequestTime().setLong(null, 0L);
    }

    private static Field lastRequestTime() throws Exception {
        // Looked up afresh on each call and made accessible, and read or written as a static field
        // (null target).
        Field last = OnlineConfigManager.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        return last;
    }
}
