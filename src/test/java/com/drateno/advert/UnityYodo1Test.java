/*
 * Drives UnityYodo1Advertising as Unity's scripts would, after AdvertHost.start(true) has started
 * the SDK through the Unity bridge. Unity's answers are read from captured standard output, where
 * each appears as a "UnityPlayer.UnitySendMessage object.method json" line. Interstitial shows are
 * checked by those answers, and the banner by the gravity and visibility of the view placed in the
 * activity's content frame.
 */
package com.drateno.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateno.advert.unity.UnityYodo1Advertising;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity bridge as Unity's C# calls it; the answers reach Unity through UnityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityYodo1Test {

    @Test
    public void unityCallsReachTheAdvertsAndAnswerJson() throws Exception {
        Activity activity = AdvertHost.start(true);
        assertTrue(UnityYodo1Advertising.interstitialIsReady());
        assertTrue(UnityYodo1Advertising.videoIsReady());

        AdvertHost.catchOutput();
        UnityYodo1Advertising.showInterstitial("Game", "OnAd"); // the stand-in shows its ad
        UnityYodo1Advertising.showInterstitial("Game", "OnAd"); // none left to show
        String out = AdvertHost.output();
        assertTrue(out, out.contains("UnityPlayer.UnitySendMessage Game.OnAd {\"resulType\":1,\"code\":-1,\"advertCode\":\"\"}"));
        // The first and last index match, so "UnityPlayer" occurs once: the successful first show
        // sent Unity nothing, and only the failed second show answered.
        assertEquals(out.indexOf("UnityPlayer"), out.lastIndexOf("UnityPlayer"));

        // 8 | 4 = 12, which the bridge turns into TOP | RIGHT gravity.
        UnityYodo1Advertising.SetBannerAlign(8 | 4); // top, right
        UnityYodo1Advertising.ShowBanner("Game", "OnBanner");
        // Runs the posted work that adds the banner view before the content frame is searched.
        AdvertHost.idle();
        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        UnityYodo1Advertising.HideBanner();
        AdvertHost.idle();
        // Hiding keeps the view in the layout and only sets it GONE.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
