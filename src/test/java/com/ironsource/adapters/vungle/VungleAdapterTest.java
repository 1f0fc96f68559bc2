package com.ironsource.adapters.vungle;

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

// VunglePub is one per process: each test uses its own placement.
@RunWith(RobolectricTestRunner.class)
public class VungleAdapterTest {

    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final VungleAdapter adapter = VungleAdapter.startAdapter("Vungle");

    private static JSONObject config(String appId, String placementId) throws Exception {
        return new JSONObject().putOpt("AppID", appId).putOpt("PlacementId", placementId);
    }

    private void expect(String... expected) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }

    private InterstitialSmash interstitialSmash(JSONObject config) {
        return new InterstitialSmash(config) {
            @Override
            protected void callback(String what) {
                calls.add(what);
            }
        };
    }

    private RewardedVideoSmash rewardedSmash(JSONObject config) {
        return new RewardedVideoSmash(config) {
            @Override
            protected void callback(String what) {
                calls.add(what);
            }
        };
    }

    @Test
    public void interstitialInitLoadShow() throws Exception {
        JSONObject config = config("app", "INT1");
        InterstitialSmash smash = interstitialSmash(config);
        adapter.initInterstitial(activity, "key", "user", config, smash);
        expect("onInterstitialInitSuccess");
        assertFalse(adapter.isInterstitialReady(config));

        adapter.loadInterstitial(config, smash);
        expect("onInterstitialAdReady");
        assertTrue(adapter.isInterstitialReady(config));

        adapter.showInterstitial(config, smash);
        expect("onInterstitialAdOpened", "onInterstitialAdShowSucceeded", "onInterstitialAdClosed");
        assertFalse(adapter.isInterstitialReady(config));
    }

    @Test
    public void rewardedInitShowRewardsAndReloads() throws Exception {
        JSONObject config = config("app", "RV1");
        RewardedVideoSmash smash = rewardedSmash(config);
        adapter.initRewardedVideo(activity, "key", "user", config, smash);
        expect("onRewardedVideoAvailabilityChanged true");
        assertTrue(adapter.isRewardedVideoAvailable(config));

        adapter.showRewardedVideo(config, smash);
        expect("onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdEnded",
                "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed",
                "onRewardedVideoAvailabilityChanged false", "onRewardedVideoAvailabilityChanged true");
    }

    @Test
    public void missingParamsFailInitAndLeaveRewardedUnavailable() throws Exception {
        JSONObject noApp = config(null, "INT2");
        adapter.initInterstitial(activity, "key", "user", noApp, interstitialSmash(noApp));
        JSONObject noPlacement = config("app", null);
        adapter.initRewardedVideo(activity, "key", "user", noPlacement, rewardedSmash(noPlacement));
        expect("onInterstitialInitFailed Interstitial init failed: Missing params",
                "onRewardedVideoAvailabilityChanged false");
    }
}
