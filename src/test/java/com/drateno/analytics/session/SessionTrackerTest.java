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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    private StandInServer server;
    private Activity activity;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A new session's launch event, then an ad event, reach the data server signed and gzipped;
     * each accepted upload takes the events it sent out of the queue.
     */
    @Test
    public void launchAndAdEventsReachTheDataServer() throws Exception {
        server = TestHost.startServer("src/test/resources/analytics-servers.json");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        HttpManager.getInstance().init(activity);
        AnalyticsFacade.createApp(activity.getApplication());
        AnalyticsFacade.initSDK(activity, "game1");

        AnalyticsFacade.onResume(activity);
        // The first resume starts a new session, whose launch event is uploaded.
        waitForUpload("launch");

        AnalyticsFacade.onEvent("VideoAdShow", "admob", "success");
        AnalyticsFacade.onPause(activity);
        // five minutes later: the upload throttle has run out, and the resume's heartbeat uploads
        Field last = SessionTracker.class.getDeclaredField("lastUploadTime");
        last.setAccessible(true);
        // Zero makes the last upload look long past, so the throttle no longer holds uploads back.
        last.setLong(null, 0L);
        AnalyticsFacade.onResume(activity);
        JSONObject ad = waitForUpload("event").getJSONObject("event");
        assertEquals("VideoAdShow", ad.getString("eventid"));
        assertEquals("admob", ad.getJSONObject("event_data").getString("AdvertCode"));
        AnalyticsFacade.onPause(activity);

        // more than 30 s later: a new session, whose launch event ends the previous one; an event
        // recorded while that upload is under way stays queued
        PreferenceStore prefs = PreferenceStore.getInstance(activity);
        String previous = prefs.get("sessionid");
        // 31 s ago is past the 30 s gap after which a resume starts a new session.
        prefs.put("terminaltime", String.valueOf(System.currentTimeMillis() - 31000));
        last.setLong(null, 0L);
        AnalyticsFacade.onResume(activity);
        // One second lets the launch upload start before the next event is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AnalyticsFacade.onEvent("BannerAdShow", "admob", "");
        final Field uploaded = last;
        // A nonzero lastUploadTime means the launch upload has been accepted.
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploaded.getLong(null) != 0;
            }
        });
        JSONObject launch = waitForUpload("launch").getJSONObject("launch");
        // The launch carries the new session id, and under "terminal" the id of the session it
        // ends.
        assertEquals(prefs.get("sessionid"), launch.getString("sessionid"));
        assertEquals(previous, launch.getJSONObject("terminal").getString("sessionid"));
        // BannerAdShow was recorded after that upload started, so it is still in the yodo1cache
        // queue.
        assertTrue(String.valueOf(prefs.get("yodo1cache")).contains("BannerAdShow"));
        AnalyticsFacade.onPause(activity);
    }

    /**
     * Waits until the server holds an event of that kind and the client's queue holds none.
     */
    private JSONObject waitForUpload(final String kind) throws Exception {
        // An array, so the anonymous Callable can hand back what it found.
        final JSONObject[] found = {null};
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject event : server.getLogEvents("game1")) {
                    // Keeps the last match, so a later upload of the same kind wins.
                    found[0] = event.has(kind) ? event : found[0];
                }
                // String.valueOf turns a missing cache into "null", which contains neither kind,
                // so an empty queue passes.
                return found[0] != null && !String.valueOf(PreferenceStore.getInstance(activity).get("yodo1cache")).contains(kind);
            }
        });
        return found[0];
    }
}
