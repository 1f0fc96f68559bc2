package com.drateno.advert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.drateno.TestHost;
import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.factory.AdvertAdapterFactory;
import com.drateno.advert.factory.AdvertAdapterFactory.AdvertKind;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.platform.BaseAdPlatform;
import com.drateno.advert.unity.UnityYodo1SDK;
import com.drateno.onlineconfig.OnlineConfigManager;

import org.json.JSONException;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the advert tests share: the SDK started once per JVM, as a game starts it, against the
 * stand-in server, whose config lists the networks "missing" (no adapter) and "standin"; what the
 * stand-ins write out; the failures that reach the game.
 */
final class AdvertHost {

    /**
     * Static, so the SDK starts once per JVM and later tests reuse the same activity.
     */
    private static Activity activity;
    private static String initOutput;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * The real System.out, restored by output() after catching.
     */
    private static final PrintStream STDOUT = System.out;

    private AdvertHost() {
    }

    /**
     * Starts the SDK on the first call (through the Unity bridge when unity is true) and waits
     * until the stand-ins are preloaded; every call undoes a test's config changes.
     */
    static Activity start(boolean unity) throws Exception {
        if (activity == null) {
            // Caught before init, so initOutput holds every line the adapters print while
            // starting.
            catchOutput();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestHost.startServer("src/test/resources/advert/data.json");
            Yodo1Advert.createApp(activity.getApplication());
            if (unity) {
                UnityYodo1SDK.setLogEnable(true);
                UnityYodo1SDK.initSDK(activity, "adkey");
            } else {
                Yodo1Advert.setOnLog(true);
                Yodo1Advert.initSDK(activity, "adkey");
            }
            // Waits for the video and interstitial adapters to report ready; the banner is not
            // waited on.
            TestHost.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Null until the factory has loaded the adapters, so check it before casting.
                    AdvertAdapter video = adapter(AdvertKind.Video);
                    return video != null && ((BaseAdPlatform) video).isReady(activity)
                            && ((InterstitialAdapter) adapter(AdvertKind.Interstitial)).isReady(activity);
                }
            });
            // output() also puts System.out back.
            initOutput = output();
        }
        // Runs on every call, not only the first, so edits made through set() do not reach the
        // next test.
        OnlineConfigManager.getInstance().onlineConfig = null;
        return activity;
    }

    static String initOutput() {
        return initOutput;
    }

    static void catchOutput() {
        OUT.reset();
        // Autoflush is on, so each println lands in OUT without an explicit flush.
        System.setOut(new PrintStream(OUT, true));
    }

    /**
     * What was written out since catchOutput; stops catching it.
     */
    static String output() {
        // Idles first, so posted work has printed before the text is read.
        idle();
        System.setOut(STDOUT);
        return OUT.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AdvertAdapter adapter(AdvertKind kind) {
        // Only the "standin" entry; null when the factory holds none for that kind.
        return AdvertAdapterFactory.getInstance().getAdapters(kind).get("standin");
    }

    /**
     * Changes a setting of the fetched config, e.g. set("Platform_VideoAd", "active", "off").
     */
    static void set(String advertType, String key, Object value) throws JSONException {
        // Edits the fetched JSON in place; throws JSONException when advertType or its "other"
        // object is absent.
        OnlineConfigManager.getInstance().getJsonConfig().getJSONObject(advertType)
                .getJSONObject("other").put(key, value);
    }

    /**
     * Gathers the SDK's advert broadcasts from now on, as "event advertCode".
     */
    static List<String> broadcasts(Context context) {
        final List<String> events = new ArrayList<String>();
        // Each call registers a new receiver; events arrive on the main looper, so read the list
        // after idling.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent.getStringExtra("event") + " " + intent.getStringExtra("advertCode"));
            }
        }, new IntentFilter("com.drateno.advert.broadcast"));
        return events;
    }

    /**
     * A game's ad callbacks, keeping the failures.
     */
    static class Failures implements InterstitialCallback, VideoCallback, BannerCallback {
        /**
         * Only show failures are kept; the other callbacks do nothing.
         */
        final List<AdErrorCode> codes = new ArrayList<AdErrorCode>();

        public void onInterstitialShowFailed(AdErrorCode failCode) {
            codes.add(failCode);
        }

        public void onVideoShowFailed(AdErrorCode failCode) {
            codes.add(failCode);
        }

        public void onBannerShowFailed(AdErrorCode failCode) {
            codes.add(failCode);
        }

        public void onInterstitialClosed() {
        }

        public void onInterstitialShowSucceeded() {
        }

        public void onInterstitialClicked() {
        }

        public void onVideoClosed(boolean isComplete) {
        }

        public void onVideoShow() {
        }

        public void onVideoClicked() {
        }

        public void onBannerClosed() {
        }

        public void onBannerShow() {
        }

        public void onBannerClicked() {
        }
    }
}
