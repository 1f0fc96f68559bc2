/*
 * Robolectric tests that drive VungleAdapter through init, load and show, checking the recorded
 * smash callbacks after the main looper has run. Because of the shared SDK state noted below,
 * every test uses its own placement IDs. The expected callback orders differ from the AdColony
 * tests, notably for rewarded video.
 */
package com.ironsource.adapters.vungle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.adapters.SmashRecorder;
import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.RewardedVideoSmash;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// VunglePub is one per process: each test uses its own placement.
@RunWith(RobolectricTestRunner.class)
public class VungleAdapterTest {

    private final SmashRecorder smashes = new SmashRecorder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final VungleAdapter adapter = VungleAdapter.startAdapter("Vungle");

    /**
     * The keys are AppID and PlacementId, unlike AdColony's appID and zoneId. putOpt leaves out a
     * null value, so the key is absent.
     */
    private static JSONObject config(String appId, String placementId) throws Exception {
        return new JSONObject().putOpt("AppID", appId).putOpt("PlacementId", placementId);
    }

    @Test
    public void interstitialInitLoadShow() throws Exception {
        JSONObject config = config("app", "INT1");
        InterstitialSmash smash = smashes.interstitialSmash(config);
        adapter.initInterstitial(activity, "key", "user", config, smash);
        smashes.expect("onInterstitialInitSuccess");
        // Init alone does not make the interstitial ready here; only the load below does.
        assertFalse(adapter.isInterstitialReady(config));

        adapter.loadInterstitial(config, smash);
        smashes.expect("onInterstitialAdReady");
        assertTrue(adapter.isInterstitialReady(config));

        adapter.showInterstitial(config, smash);
        smashes.expect("onInterstitialAdOpened", "onInterstitialAdShowSucceeded", "onInterstitialAdClosed");
        assertFalse(adapter.isInterstitialReady(config));
    }

    @Test
    public void interstitialPlacementsLoadingTogetherEachReportReady() throws Exception {
        JSONObject first = config("app", "INT3");
        JSONObject second = config("app", "INT4");
        // Both smashes carry both placements, so each smash can see every placement while only its
        // own one is loaded.
        InterstitialSmash firstSmash = smashes.interstitialSmash(first, second);
        InterstitialSmash secondSmash = smashes.interstitialSmash(first, second);
        adapter.initInterstitial(activity, "key", "user", first, firstSmash);
        adapter.initInterstitial(activity, "key", "user", second, secondSmash);
        smashes.expect("onInterstitialInitSuccess", "onInterstitialInitSuccess");

        adapter.loadInterstitial(first, firstSmash);
        adapter.loadInterstitial(second, secondSmash);
        // Two loads in a row each end in a ready callback; neither load is lost to the other.
        smashes.expect("onInterstitialAdReady", "onInterstitialAdReady");
    }

    @Test
    public void rewardedInitShowRewardsAndReloads() throws Exception {
        JSONObject config = config("app", "RV1");
        RewardedVideoSmash smash = smashes.rewardedSmash(config);
        adapter.initRewardedVideo(activity, "key", "user", config, smash);
        smashes.expect("onRewardedVideoAvailabilityChanged true");
        assertTrue(adapter.isRewardedVideoAvailable(config));

        adapter.showRewardedVideo(config, smash);
        // Unlike AdColony, ended comes before rewarded, and after the close availability drops to
        // false and then returns to true once the placement has loaded again.
        smashes.expect("onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdEnded",
                "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed",
                "onRewardedVideoAvailabilityChanged false", "onRewardedVideoAvailabilityChanged true");
    }

    @Test
    public void missingParamsFailInitAndLeaveRewardedUnavailable() throws Exception {
        JSONObject noApp = config(null, "INT2");
        adapter.initInterstitial(activity, "key", "user", noApp, smashes.interstitialSmash(noApp));
        JSONObject noPlacement = config("app", null);
        adapter.initRewardedVideo(activity, "key", "user", noPlacement, smashes.rewardedSmash(noPlacement));
        // The interstitial init fails with a message, while the rewarded init with no placement
        // only reports that nothing is available.
        smashes.expect("onInterstitialInitFailed Interstitial init failed: Missing params",
                "onRewardedVideoAvailabilityChanged false");
    }
}
