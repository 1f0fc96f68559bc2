package com.ironsource.adapters.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.RewardedVideoSmash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// AdColony's zones are kept per process: each test uses its own zones.
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {

    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdColonyAdapter adapter = AdColonyAdapter.startAdapter("AdColony");

    private static JSONObject config(String appId, String zoneId) throws Exception {
        return new JSONObject().putOpt("appID", appId).putOpt("zoneId", zoneId);
    }

    private void expect(String... expected) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }

    private InterstitialSmash interstitialSmash(JSONObject... settings) {
        return new InterstitialSmash(settings) {
            @Override
            protected void callback(String what) {
                calls.add(what);
            }
        };
    }

    private RewardedVideoSmash rewardedSmash(JSONObject... settings) {
        return new RewardedVideoSmash(settings) {
            @Override
            protected void callback(String what) {
                calls.add(what);
            }
        };
    }

    @Test
    public void interstitialInitLoadShow() throws Exception {
        JSONObject config = config("app", "Z1");
        InterstitialSmash smash = interstitialSmash(config);
        adapter.initInterstitial(activity, "key", "user", config, smash);
        expect("onInterstitialInitSuccess");

        adapter.loadInterstitial(config, smash);
        expect("onInterstitialAdReady");
        assertTrue(adapter.isInterstitialReady(config));

        adapter.showInterstitial(config, smash);
        expect("onInterstitialAdOpened", "onInterstitialAdShowSucceeded", "onInterstitialAdClosed");
        assertFalse(adapter.isInterstitialReady(config));
    }

    @Test
    public void rewardedInitShowRewards() throws Exception {
        JSONObject config = config("app", "Z2");
        RewardedVideoSmash smash = rewardedSmash(config);
        adapter.initRewardedVideo(activity, "key", "user", config, smash);
        expect("onRewardedVideoAvailabilityChanged true");
        assertTrue(adapter.isRewardedVideoAvailable(config));

        adapter.showRewardedVideo(config, smash);
        expect("onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdRewarded",
                "onRewardedVideoAdEnded", "onRewardedVideoAdClosed");
        assertFalse(adapter.isRewardedVideoAvailable(config));
    }

    @Test
    public void missingParamsFailInitAndLeaveRewardedUnavailable() throws Exception {
        JSONObject noApp = config(null, "Z3");
        adapter.initInterstitial(activity, "key", "user", noApp, interstitialSmash(noApp));
        JSONObject noZone = config("app", null);
        adapter.initRewardedVideo(activity, "key", "user", noZone, rewardedSmash(noZone));
        expect("onInterstitialInitFailed Interstitial init failed: Missing params",
                "onRewardedVideoAvailabilityChanged false");
    }

    // AdColony is configured once, with the first smash's zones: a zone left out is never filled.
    @Test
    public void showWithNothingFilledFails() throws Exception {
        JSONObject interstitial = config("app", "Z4");
        InterstitialSmash interstitialSmash = interstitialSmash(interstitial);
        adapter.initInterstitial(activity, "key", "user", interstitial, interstitialSmash);
        adapter.showInterstitial(interstitial, interstitialSmash);
        expect("onInterstitialInitSuccess", "onInterstitialAdShowFailed Interstitial: no ads to show");

        JSONObject rewarded = config("app", "Z5");
        RewardedVideoSmash rewardedSmash = rewardedSmash(rewarded);
        adapter.initRewardedVideo(activity, "key", "user", rewarded, rewardedSmash);
        expect("onRewardedVideoAvailabilityChanged false");

        adapter.showRewardedVideo(rewarded, rewardedSmash);
        expect("onRewardedVideoAdShowFailed Rewarded Video: no ads to show",
                "onRewardedVideoAvailabilityChanged false", "onRewardedVideoAvailabilityChanged false");
    }
}
