package com.ironsource.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.RewardedVideoSmash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The host's smashes for the adapter tests, recording the callbacks that come back.
 */
public class SmashRecorder {

    private final List<String> calls = new ArrayList<>();

    /**
     * Runs the main looper, then checks the callbacks since the last check.
     */
    public void expect(String... expected) {
        // Callbacks that are posted to the main looper only arrive once it idles; without this
        // they would be missing from calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), calls);
        // Clearing makes each expect check only what came after the previous one.
        calls.clear();
    }

    public InterstitialSmash interstitialSmash(JSONObject... settings) {
        // Both kinds of smash add to one shared list, so expect also checks the order of callbacks
        // across smashes.
        return new InterstitialSmash(settings) {
            @Override
            protected void callback(String what) {
                calls.add(what);
            }
        };
    }

    public RewardedVideoSmash rewardedSmash(JSONObject... settings) {
        return new RewardedVideoSmash(settings) {
            @Override
            protected void callback(String what) {
                calls.add(what);
            }
        };
    }
}
