package com.drateno.advert;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateno.advert.open.Yodo1Advert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's lifecycle calls reach every adapter. A class of its own, since onDestroy ends the
 * SDK's wait for the config.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertLifecycleTest {

    @Test
    public void lifecycleCallsReachTheAdapters() throws Exception {
        Activity activity = AdvertHost.start(false);
        // Caught after start, so only the lifecycle lines below are checked.
        AdvertHost.catchOutput();
        Yodo1Advert.createApp(activity.getApplication()); // a config is kept now
        Yodo1Advert.onStart(activity);
        Yodo1Advert.onResume(activity);
        Yodo1Advert.onPause(activity);
        Yodo1Advert.onStop(activity);
        // Kept last, since onDestroy ends the SDK's wait for the config.
        Yodo1Advert.onDestroy(activity);
        String out = AdvertHost.output();
        for (String kind : new String[]{"interstitial", "video", "banner"}) {
            for (String event : new String[]{"application created", "started", "resumed", "paused", "stopped", "destroyed"}) {
                // Every adapter prints one line per call, e.g. "standin video: paused".
                assertTrue(kind + " " + event, out.contains("standin " + kind + ": " + event));
            }
        }
    }
}
