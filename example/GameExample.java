/*
 * Plays every host of the ad SDK in one run under Robolectric and prints each result with a fixed
 * prefix. It starts a local server from example/server-data.json and points the SDK at it through
 * a system property. Then it drives four phases in order: the game's Yodo1Advert calls, the Unity
 * bridge, two mediation adapters started by reflection, and the SDK's Android activities and
 * service. Between SDK calls, run(millis) advances the main looper in 50 ms steps while real time
 * passes, so answers from worker threads arrive. It ends with lifecycle teardown, the server's
 * request and event counts, and a server stop.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.factory.AdvertAdapterFactory;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.unity.UnityYodo1Advertising;
import com.drateno.advert.unity.UnityYodo1SDK;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.RewardedVideoSmash;
import com.ks.client.ads.AdActivity;
import com.ks.client.ads.DownloadService;
import com.ks.permission.RequestPermissionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.StandInServer;

/**
 * The SDK's start. The SDK is a library, so this plays its hosts, no more: the game, Unity's C#,
 * the mediation SDK and Android, under Robolectric, against the stand-in server, and writes out
 * what comes back. Not a test: run it with mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static final String APP_KEY = "example-app-key";

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(new File("example/server-data.json"));
        // Set before any SDK call, so any read of drateno.server during initialization already
        // finds the local server's URL.
        System.setProperty("drateno.server", server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Registered on the application, so the receiver hears both actions for the whole run;
        // getStringExtra gives null for a missing extra, which prints as "null".
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                say("broadcast " + intent.getAction() + " " + intent.getStringExtra("event") + " " + intent.getStringExtra("advertCode"));
            }
        }, filter("cn.drateno.broadcastreceiverregister.OnlineConfig", "com.drateno.advert.broadcast"));

        say("-- the game");
        Yodo1Advert.createApp(app);
        Yodo1Advert.setOnLog(true);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        Yodo1Advert.initSDK(activity, APP_KEY);
        Yodo1Advert.onStart(activity);
        Yodo1Advert.onResume(activity);
        // Polls in 100 ms steps until the factory holds a banner adapter; the loop has no limit,
        // so it ends only once one exists.
        while (AdvertAdapterFactory.getInstance().getAdapters(AdvertAdapterFactory.AdvertKind.Banner).isEmpty()) {
            run(100);
        }
        // Two more seconds let the adapters load before readiness is asked, so the ready checks
        // below reflect finished loads.
        run(2000);
        say("interstitialIsReady " + Yodo1Advert.interstitialIsReady(activity));
        say("showInterstitial " + Yodo1Advert.showInterstitial(activity, interstitialCallback));
        run(500);
        say("videoIsReady " + Yodo1Advert.videoIsReady(activity));
        say("showVideo " + Yodo1Advert.showVideo(activity, videoCallback));
        run(500);
        // Alignment is set before ShowBanner so the first show already uses it.
        Yodo1Advert.SetBannerAlign(activity, 1);
        Yodo1Advert.ShowBanner(activity, bannerCallback);
        run(500);
        Yodo1Advert.HideBanner(activity);
        Yodo1Advert.RemoveBanner(activity);
        run(500);

        say("-- Unity's C#");
        UnityYodo1SDK.setLogEnable(true);
        // The Unity phase reuses the game's activity and app key, initializing the SDK a second
        // time through the bridge.
        UnityYodo1SDK.initSDK(activity, APP_KEY);
        say("videoIsReady " + UnityYodo1Advertising.videoIsReady());
        // The two strings name the Unity object and method that receive the result message.
        UnityYodo1Advertising.showVideo("AdObject", "OnAdResult");
        say("interstitialIsReady " + UnityYodo1Advertising.interstitialIsReady());
        run(100);
        UnityYodo1Advertising.showInterstitial("AdObject", "OnAdResult");
        UnityYodo1Advertising.ShowBanner("AdObject", "OnAdResult");
        run(500);

        say("-- the mediation SDK");
        // Each call runs one adapter class through the same init, load, show sequence, with
        // separate JSON for the interstitial and the rewarded placement.
        mediate(activity, "com.ironsource.adapters.vungle.VungleAdapter", "Vungle",
                new JSONObject().put("AppID", "example-vungle-app").put("PlacementId", "INTERSTITIAL-1"),
                new JSONObject().put("AppID", "example-vungle-app").put("PlacementId", "REWARDED-1"));
        mediate(activity, "com.ironsource.adapters.adcolony.AdColonyAdapter", "AdColony",
                new JSONObject().put("appID", "example-adcolony-app").put("zoneId", "zone-interstitial"),
                new JSONObject().put("appID", "example-adcolony-app").put("zoneId", "zone-rewarded"));

        say("-- Android");
        // AdActivity is built once with normal=true and once with false; after back is pressed,
        // isFinishing shows whether that mode lets back close it, and each one is torn down before
        // the next.
        for (boolean normal : new boolean[]{true, false}) {
            ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class,
                    new Intent(app, AdActivity.class).putExtra("normal", normal)).setup();
            ad.get().onBackPressed();
            say("AdActivity normal=" + normal + " finishing " + ad.get().isFinishing());
            ad.pause().stop().destroy();
        }
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        say("DownloadService bound " + service.get().onBind(new Intent(app, DownloadService.class)));
        service.destroy();
        String[] permissions = {Manifest.permission.CAMERA};
        RequestPermissionActivity ask = Robolectric.buildActivity(RequestPermissionActivity.class,
                new Intent(app, RequestPermissionActivity.class).putExtra("permissions", permissions)).setup().get();
        // Reads which permission the activity asked Android for, confirming it took the array from
        // the "permissions" extra.
        say("permissions asked " + shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds a grant for the same array back to the activity so its result path runs;
        // isFinishing then shows whether it closes itself.
        ask.onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        say("RequestPermissionActivity finishing " + ask.isFinishing());

        say("-- the game leaves");
        Yodo1Advert.onPause(activity);
        Yodo1Advert.onStop(activity);
        // A second lets work queued by onPause and onStop reach the server before its counts are
        // read.
        run(1000);
        // Counts are read while the SDK is still alive; onDestroy follows, and the server stops
        // last so no late request fails mid-run.
        say("server saw " + server.getRequests());
        say("data server events " + server.getLogEvents(APP_KEY).size() + ", REST events " + server.getGaEvents("example-game-key").size());
        Yodo1Advert.onDestroy(activity);
        server.stop();
    }

    /**
     * As the mediation SDK does: starts the adapter by reflection, then takes an interstitial and a
     * rewarded video through it.
     */
    private void mediate(Activity activity, String adapterClass, String provider, JSONObject interstitial, JSONObject rewarded) throws Exception {
        // getMethod finds only public methods, including inherited ones, so startAdapter must be
        // public; invoke with null needs it to be static.
        Method start = Class.forName(adapterClass).getMethod("startAdapter", String.class);
        start.setAccessible(true);
        AbstractAdapter adapter = (AbstractAdapter) start.invoke(null, provider);
        // Both listeners receive both JSON configs, one per placement kind.
        InterstitialSmash interstitialSmash = new InterstitialSmash(interstitial, rewarded);
        RewardedVideoSmash rewardedSmash = new RewardedVideoSmash(interstitial, rewarded);
        // Each interstitial step is followed by 100 ms of looper time, so init finishes before
        // load and load before the readiness check.
        adapter.initInterstitial(activity, APP_KEY, "player-1", interstitial, interstitialSmash);
        run(100);
        adapter.loadInterstitial(interstitial, interstitialSmash);
        run(100);
        say(provider + " isInterstitialReady " + adapter.isInterstitialReady(interstitial));
        adapter.showInterstitial(interstitial, interstitialSmash);
        run(100);
        // The rewarded path gets no separate load call; readiness is checked right after init plus
        // 100 ms.
        adapter.initRewardedVideo(activity, APP_KEY, "player-1", rewarded, rewardedSmash);
        run(100);
        say(provider + " isRewardedVideoAvailable " + adapter.isRewardedVideoAvailable(rewarded));
        adapter.showRewardedVideo(rewarded, rewardedSmash);
        run(100);
    }

    /**
     * Each event prints one line, so the output shows the order in which the SDK fires
     * interstitial callbacks.
     */
    private final InterstitialCallback interstitialCallback = new InterstitialCallback() {
        @Override
        public void onInterstitialClosed() {
            say("interstitial closed");
        }

        @Override
        public void onInterstitialShowSucceeded() {
            say("interstitial shown");
        }

        @Override
        public void onInterstitialShowFailed(AdErrorCode failCode) {
            say("interstitial failed " + failCode);
        }

        @Override
        public void onInterstitialClicked() {
            say("interstitial clicked");
        }
    };

    /**
     * isComplete is printed with the close line so the output shows whether a reward would be due.
     */
    private final VideoCallback videoCallback = new VideoCallback() {
        @Override
        public void onVideoClosed(boolean isComplete) {
            say("video closed, complete " + isComplete);
        }

        @Override
        public void onVideoShow() {
            say("video shown");
        }

        @Override
        public void onVideoShowFailed(AdErrorCode failCode) {
            say("video failed " + failCode);
        }

        @Override
        public void onVideoClicked() {
            say("video clicked");
        }
    };

    /**
     * Passed to ShowBanner; HideBanner and RemoveBanner later show which of these events they
     * trigger.
     */
    private final BannerCallback bannerCallback = new BannerCallback() {
        @Override
        public void onBannerClosed() {
            say("banner closed");
        }

        @Override
        public void onBannerShow() {
            say("banner shown");
        }

        @Override
        public void onBannerShowFailed(AdErrorCode failCode) {
            say("banner failed " + failCode);
        }

        @Override
        public void onBannerClicked() {
            say("banner clicked");
        }
    };

    /**
     * The filter matches an intent carrying any one of the given actions; with no arguments it
     * matches none.
     */
    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Lets time pass on the main thread, the answers of the server included.
     */
    private static void run(long millis) throws InterruptedException {
        // Time passes in 50 ms slices: 500 ms is ten slices, and 75 ms rounds up to two (100 ms).
        // Each slice runs the main-looper tasks due on Robolectric's clock, then sleeps for real
        // so worker threads can post their answers before the next slice.
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * The fixed prefix lets these lines be picked out of the Maven output.
     */
    private static void say(String line) {
        System.out.println("GameExample: " + line);
    }
}
