/*
 * Robolectric tests that drive AdColonyAdapter through init, load and show against the AdColony
 * stub and check the smash callbacks that come back. The stub posts its answers to the main
 * looper, so each step is followed by smashes.expect, which runs that looper before comparing the
 * recorded callbacks. The stub keeps its configured zones in a static set that only grows, so
 * zones persist across tests in the process and each test uses zone IDs no other test uses.
 */
package com.ironsource.adapters.adcolony;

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

// AdColony's zones are kept per process: each test uses its own zones.
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * call list.
     */
    private final SmashRecorder smashes = new SmashRecorder();
    /**
     * A created, started and resumed Activity from Robolectric, passed to every init call.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdColonyAdapter adapter = AdColonyAdapter.startAdapter("AdColony");

    private static JSONObject config(String appId, String zoneId) throws Exception {
        // putOpt skips a null value, so config(null, "Z3") has no appID key at all; the
        // missing-params test relies on this.
        return new JSONObject().putOpt("appID", appId).putOpt("zoneId", zoneId);
    }

    @Test
    public void interstitialInitLoadShow() throws Exception {
        JSONObject config = config("app", "Z1");
        InterstitialSmash smash = smashes.interstitialSmash(config);
        adapter.initInterstitial(activity, "key", "user", config, smash);
        // expect runs the main looper first, so init callbacks the adapter posts there are counted
        // here rather than lost.
        smashes.expect("onInterstitialInitSuccess");

        adapter.loadInterstitial(config, smash);
        // The stub's requestInterstitial posts onRequestFilled only for a zone in its configured
        // set, so the ready callback shows that Z1 reached configure.
        smashes.expect("onInterstitialAdReady");
        assertTrue(adapter.isInterstitialReady(config));

        adapter.showInterstitial(config, smash);
        smashes.expect("onInterstitialAdOpened", "onInterstitialAdShowSucceeded", "onInterstitialAdClosed");
        // The stub's show marks the interstitial expired before posting opened and closed, so
        // after a show the same config no longer counts as ready until another load.
        assertFalse(adapter.isInterstitialReady(config));
    }

    @Test
    public void rewardedInitShowRewards() throws Exception {
        JSONObject config = config("app", "Z2");
        RewardedVideoSmash smash = smashes.rewardedSmash(config);
        adapter.initRewardedVideo(activity, "key", "user", config, smash);
        smashes.expect("onRewardedVideoAvailabilityChanged true");
        assertTrue(adapter.isRewardedVideoAvailable(config));

        adapter.showRewardedVideo(config, smash);
        // The stub reports opened, reward and closed; the adapter is expected to turn these into
        // this fixed order of five rewarded callbacks.
        smashes.expect("onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdRewarded",
                "onRewardedVideoAdEnded", "onRewardedVideoAdClosed");
        assertFalse(adapter.isRewardedVideoAvailable(config));
    }

    @Test
    public void missingParamsFailInitAndLeaveRewardedUnavailable() throws Exception {
        JSONObject noApp = config(null, "Z3");
        adapter.initInterstitial(activity, "key", "user", noApp, smashes.interstitialSmash(noApp));
        JSONObject noZone = config("app", null);
        adapter.initRewardedVideo(activity, "key", "user", noZone, smashes.rewardedSmash(noZone));
        // Both smashes write to the recorder's one shared list, so the expected order is the order
        // of the two init calls. The null value in each config leaves out a required key.
        smashes.expect("onInterstitialInitFailed Interstitial init failed: Missing params",
                "onRewardedVideoAvailabilityChanged false");
    }

    // Zones loading at the same time: each smash hears of its own zone only. Z7 and Z9 are left
    // out of the configure call, so they are never filled.
    @Test
    public void zonesLoadingTogetherReportOnlyTheirOwnResult() throws Exception {
        JSONObject filled = config("app", "Z6");
        JSONObject unfilled = config("app", "Z7");
        JSONObject filledInterstitial = config("app", "Z8");
        JSONObject unfilledInterstitial = config("app", "Z9");
        // This rewarded smash carries both the Z6 and the Z8 settings, so Z8 is among the zones it
        // hands over for configuring.
        adapter.initRewardedVideo(activity, "key", "user", filled, smashes.rewardedSmash(filled, filledInterstitial));
        RewardedVideoSmash unfilledSmash = smashes.rewardedSmash(unfilled);
        adapter.initRewardedVideo(activity, "key", "user", unfilled, unfilledSmash);
        // The first availability report belongs to Z6 and the second to Z7, in the order the two
        // inits were made.
        smashes.expect("onRewardedVideoAvailabilityChanged true", "onRewardedVideoAvailabilityChanged false");
        adapter.showRewardedVideo(unfilled, unfilledSmash);
        // The recorder cannot tell smashes apart, so the check fixes only the order of the show
        // failure and the two availability reports that follow it.
        smashes.expect("onRewardedVideoAdShowFailed Rewarded Video: no ads to show",
                "onRewardedVideoAvailabilityChanged false", "onRewardedVideoAvailabilityChanged false");

        InterstitialSmash filledSmash = smashes.interstitialSmash(filledInterstitial);
        InterstitialSmash unfilledInterstitialSmash = smashes.interstitialSmash(unfilledInterstitial);
        adapter.initInterstitial(activity, "key", "user", filledInterstitial, filledSmash);
        adapter.initInterstitial(activity, "key", "user", unfilledInterstitial, unfilledInterstitialSmash);
        smashes.expect("onInterstitialInitSuccess", "onInterstitialInitSuccess", "onInterstitialInitSuccess");
        adapter.loadInterstitial(unfilledInterstitial, unfilledInterstitialSmash);
        adapter.loadInterstitial(filledInterstitial, filledSmash);
        // The stub answers in request order, so the not-filled result for Z9 comes before the
        // ready result for Z8. Each smash gets only its own zone's answer.
        smashes.expect("onInterstitialAdLoadFailed Load failed: Request Not Filled", "onInterstitialAdReady");
    }

    // AdColony is configured once, with the first smash's zones: a zone left out is never filled.
    @Test
    public void showWithNothingFilledFails() throws Exception {
        JSONObject interstitial = config("app", "Z4");
        InterstitialSmash interstitialSmash = smashes.interstitialSmash(interstitial);
        adapter.initInterstitial(activity, "key", "user", interstitial, interstitialSmash);
        adapter.showInterstitial(interstitial, interstitialSmash);
        // Showing with no load made fails with the no-ads message rather than throwing.
        smashes.expect("onInterstitialInitSuccess", "onInterstitialAdShowFailed Interstitial: no ads to show");

        JSONObject rewarded = config("app", "Z5");
        RewardedVideoSmash rewardedSmash = smashes.rewardedSmash(rewarded);
        adapter.initRewardedVideo(activity, "key", "user", rewarded, rewardedSmash);
        smashes.expect("onRewardedVideoAvailabilityChanged false");

        adapter.showRewardedVideo(rewarded, rewardedSmash);
        // A failed rewarded show is followed by two availability reports of false, the same as the
        // failed show in the concurrent-zones test.
        smashes.expect("onRewardedVideoAdShowFailed Rewarded Video: no ads to show",
                "onRewardedVideoAvailabilityChanged false", "onRewardedVideoAvailabilityChanged false");
    }
}
