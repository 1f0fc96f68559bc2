/*
 * Starts HttpManager, AnalyticsFacade and OnlineConfigManager against StandInServer and waits for
 * the fetched config. It then replaces onlineConfig by hand to switch the GA stream on without a
 * secret, and tracks an event through a resume and pause. After clearing the field, it tracks
 * again and waits until the server holds two events for "gakey1" and the "gacache" preference is
 * gone. The VideoAdShow from the first phase is not among them.
 */
package com.drateno.analytics.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drateno.TestHost;
import com.drateno.analytics.api.AnalyticsFacade;
import com.drateno.common.util.PreferenceStore;
import com.drateno.http.request.HttpManager;
import com.drateno.onlineconfig.OnlineConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GaManagerTest {
    /**
     * Assigned inside the test so that stopServer can shut it down after the run.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * With ga_onoff "on" in the config: an init call, then the queued events, reach the REST API
     * under a valid Authorization header, and the queue is emptied on its "{}".
     */
    @Test
    public void initAndEventsReachTheRestApi() throws Exception {
        // Must come before the SDK calls, since it points the SDK's base URLs at the server.
        server = TestHost.startServer("src/test/resources/analytics-servers.json");
        final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        HttpManager.getInstance().init(activity);
        AnalyticsFacade.createApp(activity.getApplication());
        AnalyticsFacade.initSDK(activity, "game1");
        OnlineConfigManager.getInstance().init(activity, "game1");
        // Waits for the fetched config, so that the hand-set onlineConfig below is not replaced
        // when the fetch answers.
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OnlineConfigManager.getInstance().hasConfig();
            }
        });

        // switched on without a secret: the stream stays off
        OnlineConfigManager.getInstance().onlineConfig = new JSONObject("{\"ga_onoff\":\"on\",\"ga_appkey\":\"gakey1\"}");
        AnalyticsFacade.startEventTracking(activity);
        AnalyticsFacade.onEvent("VideoAdShow", "admob", "");
        AnalyticsFacade.onResume(activity);
        // Runs two seconds of main-looper time, so work posted by the resume runs before the
        // pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AnalyticsFacade.onPause(activity);
        OnlineConfigManager.getInstance().onlineConfig = null;

        AnalyticsFacade.startEventTracking(activity);
        AnalyticsFacade.onEvent("InterstitialAdShow", "admob", "");
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the events must have arrived, and the queue must
                // have been emptied afterwards.
                return server.getGaEvents("gakey1").size() == 2
                        && PreferenceStore.getInstance(activity).get("gacache") == null;
            }
        });
        // One init call for this key, although tracking was started twice.
        assertEquals(1, server.getGaInits("gakey1"));
        List<JSONObject> events = server.getGaEvents("gakey1");
        // event_id joins the event name and advert code with a colon: "InterstitialAdShow" and
        // "admob" give "InterstitialAdShow:admob"; the empty third argument adds nothing.
        assertEquals("InterstitialAdShow:admob", events.get(0).getString("event_id"));
        assertTrue(events.get(1).getString("event_id").startsWith("terminal:"));
    }
}
