package com.drateno.analytics.session;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
     * each accepted upload empties the queue.
     */
    @Test
    public void launchAndAdEventsReachTheDataServer() throws Exception {
        server = TestHost.startServer("src/test/resources/analytics-servers.json");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        HttpManager.getInstance().init(activity);
        AnalyticsFacade.createApp(activity.getApplication());
        AnalyticsFacade.initSDK(activity, "game1");

        AnalyticsFacade.onResume(activity);
        waitForUpload("launch");

        AnalyticsFacade.onEvent("VideoAdShow", "admob", "success");
        AnalyticsFacade.onPause(activity);
        // five minutes later: the upload throttle has run out, and the resume's heartbeat uploads
        Field last = SessionTracker.class.getDeclaredField("lastUploadTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        AnalyticsFacade.onResume(activity);
        JSONObject ad = waitForUpload("event").getJSONObject("event");
        assertEquals("VideoAdShow", ad.getString("eventid"));
        assertEquals("admob", ad.getJSONObject("event_data").getString("AdvertCode"));
        AnalyticsFacade.onPause(activity);
    }

    /**
     * Waits until the server holds an event of that kind and the client has emptied its queue.
     */
    private JSONObject waitForUpload(final String kind) throws Exception {
        final JSONObject[] found = {null};
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject event : server.getLogEvents("game1")) {
                    found[0] = event.has(kind) ? event : found[0];
                }
                return found[0] != null && PreferenceStore.getInstance(activity).get("yodo1cache") == null;
            }
        });
        return found[0];
    }
}
