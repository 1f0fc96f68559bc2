/*
 * Calls Yodo1Advert as a game would, on the one activity AdvertHost keeps for the whole JVM. Ad
 * state is shared across tests, so an ad used up in one test stays used up until it is reloaded,
 * which is why the show tests call isReady first. Outcomes are read from three places: the
 * AdErrorCode values the Failures callback keeps, the "event advertCode" broadcasts, and the
 * "standin" adapter's own readiness. Config edits made through AdvertHost.set are cleared by the
 * next start call in setUp.
 */
package com.drateno.advert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateno.advert.config.OnlineConfigUtils;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.factory.AdvertAdapterFactory;
import com.drateno.advert.factory.AdvertAdapterFactory.AdvertKind;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.platform.BaseAdPlatform;
import com.drateno.onlineconfig.OnlineConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Yodo1Advert as a game calls it, with a config that lists "missing" (no adapter) before
 * "standin" for every kind.
 */
@RunWith(RobolectricTestRunner.class)
public class Yodo1AdvertTest {

    private Activity activity;
    /**
     * A new Failures for each test instance, so codes starts empty in every test.
     */
    private final AdvertHost.Failures failures = new AdvertHost.Failures();

    @Before
    public void setUp() throws Exception {
        activity = AdvertHost.start(false);
    }

    @Test
    public void logSwitchTurnsTheSdkLogOnAndOff() {
        Yodo1Advert.setOnLog(false);
        // Clears logs from init and earlier tests, so only this call's output is judged.
        ShadowLog.clear();
        Yodo1Advert.videoIsReady(activity);
        assertTrue(ShadowLog.getLogsForTag("drateno-games-sdk").isEmpty());
        Yodo1Advert.setOnLog(true);
        Yodo1Advert.videoIsReady(activity);
        assertFalse(ShadowLog.getLogsForTag("drateno-games-sdk").isEmpty());
    }

    @Test
    public void initSdkLoadsInitialisesAndPreloadsTheConfiguredAdapters() {
        for (AdvertKind kind : AdvertKind.values()) {
            // "missing" is in the config but has no adapter, so "standin" is the only adapter kept
            // for each kind.
            assertEquals(Collections.singleton("standin"), AdvertAdapterFactory.getInstance().getAdapters(kind).keySet());
        }
        // Init output is captured once, on the first start, so this check holds whichever test
        // runs first.
        String init = AdvertHost.initOutput();
        for (String line : new String[]{"interstitial: ready", "interstitial: cached", "video: ready",
                "video: cached", "banner: ready"}) {
            // The banner is expected to log "ready" but not "cached".
            assertTrue(line, init.contains("standin " + line));
        }
    }

    @Test
    public void playlistOrderAndWeightsComeFromTheConfig() throws Exception {
        for (AdvertKind kind : AdvertKind.values()) {
            assertArrayEquals(new String[]{"missing", "standin"}, OnlineConfigUtils.getAdPlatforms(kind));
            // Weights 1 and 3, in playlist order, compared exactly (delta 0).
            assertArrayEquals(new float[]{1, 3}, OnlineConfigUtils.getAdWeights(kind), 0);
        }
        // a network whose entry is empty weighs 0
        OnlineConfigManager.getInstance().getJsonConfig().getJSONObject("Platform_VideoAd")
                .getJSONObject("other").getJSONObject("config").put("missing", "");
        assertArrayEquals(new float[]{0, 3}, OnlineConfigUtils.getAdWeights(AdvertKind.Video), 0);
    }

    @Test
    public void interstitialFallsBackAlongThePlaylist() {
        InterstitialAdapter standin = (InterstitialAdapter) AdvertHost.adapter(AdvertKind.Interstitial);
        // Registered before any show, so the list holds only this test's broadcasts.
        List<String> broadcasts = AdvertHost.broadcasts(activity);
        Yodo1Advert.interstitialIsReady(activity); // reloads an ad that an earlier test used up
        assertTrue(Yodo1Advert.interstitialIsReady(activity));

        // "missing" has no adapter, so the stand-in shows its ad
        assertTrue(Yodo1Advert.showInterstitial(activity, failures));
        // Runs the posted callbacks and broadcasts before anything is checked.
        AdvertHost.idle();
        assertEquals(Collections.emptyList(), failures.codes);
        // The one cached ad is used up by the show.
        assertFalse(standin.isReady(activity));

        Yodo1Advert.showInterstitial(activity, failures);
        AdvertHost.idle();
        assertEquals(Arrays.asList(AdErrorCode.ADVERT_ERROR_LOADED_FAILED), failures.codes);
        // Trace: the first show broadcasts "ShowFailed missing" and then succeeds on "standin";
        // the second show broadcasts "ShowFailed missing" and then "ShowFailed standin", since no
        // ad is left. The game hears only one failure, after the whole playlist has failed.
        assertEquals(Arrays.asList("ShowFailed missing", "ShowFailed missing", "ShowFailed standin"), broadcasts);
        assertTrue(standin.isReady(activity)); // reloaded after its failure
    }

    @Test
    public void videoFallsBackAlongThePlaylist() {
        BaseAdPlatform standin = (BaseAdPlatform) AdvertHost.adapter(AdvertKind.Video);
        List<String> broadcasts = AdvertHost.broadcasts(activity);
        Yodo1Advert.videoIsReady(activity);
        assertTrue(Yodo1Advert.videoIsReady(activity));

        // The same fallback as the interstitial, on the video adapter.
        assertTrue(Yodo1Advert.showVideo(activity, failures));
        AdvertHost.idle();
        assertEquals(Collections.emptyList(), failures.codes);
        assertFalse(standin.isReady(activity));

        Yodo1Advert.showVideo(activity, failures);
        AdvertHost.idle();
        assertEquals(Arrays.asList(AdErrorCode.ADVERT_ERROR_LOADED_FAILED), failures.codes);
        assertEquals(Arrays.asList("ShowFailed missing", "ShowFailed missing", "ShowFailed standin"), broadcasts);
        assertTrue(standin.isReady(activity));
    }

    @Test
    public void showsAreRefusedOfflineOffAndWithinTheInterval() throws Exception {
        // The Failures passed here is thrown away, so this show adds no code to failures.codes.
        Yodo1Advert.showInterstitial(activity, new AdvertHost.Failures()); // starts the interval

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the show is refused with ADVERT_ERROR_NETWORK; videoIsReady
        // reports false and takes no callback, so it adds no code.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Yodo1Advert.showInterstitial(activity, failures));
        assertFalse(Yodo1Advert.videoIsReady(activity));
        // The network is restored, so the refusals that follow come from the config.
        shadowOf(cm).setActiveNetworkInfo(network);

        // Interval 60 is set after the show at the top of this test, so this show is refused with
        // ADVERT_ERROR_MISS_INTERVAL.
        AdvertHost.set("Platform_InterstitialAd", "interval", 60);
        assertFalse(Yodo1Advert.showInterstitial(activity, failures));

        for (String type : new String[]{"Platform_InterstitialAd", "Platform_VideoAd", "Platform_BannerAd"}) {
            AdvertHost.set(type, "active", "off");
        }
        // Each show refused here adds ADVERT_ERROR_SWITCHCLOSE; the isReady calls report false and
        // add nothing.
        assertFalse(Yodo1Advert.showInterstitial(activity, failures));
        assertFalse(Yodo1Advert.interstitialIsReady(activity));
        assertFalse(Yodo1Advert.showVideo(activity, failures));
        assertFalse(Yodo1Advert.videoIsReady(activity));
        Yodo1Advert.ShowBanner(activity, failures);
        // Five codes in call order: network, interval, then a switch-close from showInterstitial,
        // showVideo and ShowBanner.
        assertEquals(Arrays.asList(AdErrorCode.ADVERT_ERROR_NETWORK, AdErrorCode.ADVERT_ERROR_MISS_INTERVAL,
                AdErrorCode.ADVERT_ERROR_SWITCHCLOSE, AdErrorCode.ADVERT_ERROR_SWITCHCLOSE,
                AdErrorCode.ADVERT_ERROR_SWITCHCLOSE), failures.codes);
    }

    @Test
    public void bannerShowsWhereAlignedHidesAndIsRemoved() {
        List<String> broadcasts = AdvertHost.broadcasts(activity);
        // 8 | 2 = 10 gives TOP | CENTER_HORIZONTAL gravity.
        Yodo1Advert.SetBannerAlign(activity, 8 | 2); // top, centre
        Yodo1Advert.ShowBanner(activity, failures);
        AdvertHost.idle();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        TextView banner = (TextView) content.getChildAt(0);
        assertEquals("Banner", banner.getText().toString());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // "missing" failed once, and "standin" then showed the banner.
        assertEquals(Arrays.asList("ShowFailed missing"), broadcasts);

        // From here no idle is run, so hiding, showing and removing must change visibility at
        // once.
        Yodo1Advert.HideBanner(activity);
        assertEquals(View.GONE, banner.getVisibility());
        Yodo1Advert.ShowBanner(activity, failures);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Showing again reuses the hidden view rather than adding a second one.
        assertEquals(1, content.getChildCount());
        Yodo1Advert.RemoveBanner(activity);
        // As checked here, removing leaves the view GONE.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Collections.emptyList(), failures.codes);
    }
}
