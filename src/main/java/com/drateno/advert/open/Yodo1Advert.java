/*
 * Static facade that the game calls for ads and activity lifecycle events. Every method except
 * setOnLog logs the call and forwards it unchanged to the AdvertManager singleton. That singleton
 * is fetched once when the class loads, so all calls share the same manager. Apart from the
 * openLog flag, the class holds no state, so any change to ad behavior belongs in AdvertManager.
 */
package com.drateno.advert.open;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.drateno.advert.helper.AdvertManager;
import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.common.log.Logger;

public class Yodo1Advert {
    /**
     * Captured at class initialization, so a later change to what AdvertManager.getInstance
     * returns would not reach this class.
     */
    private static AdvertManager helper = AdvertManager.getInstance();
    /**
     * Only ever set to true here; setOnLog(false) turns Logger off but leaves this flag unchanged.
     */
    public static boolean openLog = false;

    /**
     * 打开log
     */
    public static void setOnLog(boolean isDebug) {
        // Written on every call whatever isDebug is, because it goes to android.util.Log directly
        // rather than through Logger.
        Log.e("MainActivity", "log");
        Logger.setEnabled(isDebug);
        if (isDebug) {
            openLog = true;
            Logger.info("Yodo1Advert 您当前处于测试模式");
        }
    }

    /**
     * 显示插屏广告
     *
     * @param activity 基类Activity
     * @param cb       插屏广告回调
     */
    public static boolean showInterstitial(Activity activity, InterstitialCallback cb) {
        Logger.info("call Yodo1Advert showInterstitialAd ...");
        // The boolean comes straight from the manager without any change here.
        return helper.showInterstitialAd(activity, cb);
    }


    /**
     * 是否存在可用的加载完毕的插屏广告
     *
     * @param activity 基类Activity
     * @return true 存在， false 未加载完毕
     */
    public static boolean interstitialIsReady(Activity activity) {
        Logger.info("call Yodo1Advert interstitialAdReady ...");
        // Readiness is whatever preloadInterstitialAd returns, passed straight back to the caller.
        return helper.preloadInterstitialAd(activity);
    }


    /**
     * 显示视频广告
     *
     * @param activity 基类Activity
     * @param cb       视频广告回调
     */
    public static boolean showVideo(Activity activity, VideoCallback cb) {
        Logger.info("call Yodo1Advert showVideoAd ...");
        return helper.showVideoAd(activity, cb);
    }

    /**
     * 是否存在可用的加载完毕的视频广告
     *
     * @param activity 基类Activity
     * @return true 存在， false 未加载完毕
     */
    public static boolean videoIsReady(Activity activity) {
        Logger.info("call Yodo1Advert videoAdIsLoaded ...");
        // Video readiness instead comes from isVideoLoaded on the manager.
        return helper.isVideoLoaded(activity);
    }

    /**
     * 设置Banner的对齐方式
     *
     * @param activity 基类Activity
     * @param align    Banner的对齐方式
     */
    public static void SetBannerAlign(Activity activity, int align) {
        Logger.info("call Yodo1Advert setBannerAlign ...");
        helper.setBannerAlign(activity, align);
    }

    /**
     * 展示banner
     *
     * @param cb banner广告回调
     */
    public static void ShowBanner(Activity activity, BannerCallback cb) {
        Logger.info("call Yodo1Advert showBanner ...");
        helper.showBannerAd(activity, cb);
    }

    /**
     * 隐藏banner
     */
    public static void HideBanner(Activity activity) {
        Logger.info("call Yodo1Advert hideBanner ...");
        helper.hideBannerAd(activity);

    }

    /**
     * 移除banner资源
     */
    public static void RemoveBanner(Activity activity) {
        Logger.info("call Yodo1Advert removeBanner ...");
        // Removing maps to closeBanner, while HideBanner calls hideBannerAd, so hide and remove
        // reach different manager methods.
        helper.closeBanner(activity);
    }

    /**
     * app生命周期
     */
    public static void createApp(Application application) {
        Logger.info("call Yodo1Game life cycle createApp ...");
        helper.onApplicationCreate(application);
    }

    /**
     * 初始化SDK
     *
     * @param activity 基类Activity
     * @param appKey   应用的唯一标识
     */
    public static void initSDK(Activity activity, String appKey) {
        Logger.info("call Yodo1Game life cycle initSDK ...");
        // The appKey goes to the manager without any checks.
        helper.init(activity, appKey);
    }

    /**
     * 生命周期onStart
     *
     * @param activity 基类Activity
     */
    public static void onStart(Activity activity) {
        Logger.info("call Yodo1Game life cycle onStart ...");
        // Each lifecycle hook here and below forwards to the onActivity method of the manager with
        // the same stage name.
        helper.onActivityStarted(activity);
    }

    /**
     * 生命周期onResume
     *
     * @param activity 基类Activity
     */
    public static void onResume(Activity activity) {
        Logger.info("call Yodo1Game life cycle onResume ...");
        helper.onActivityResumed(activity);
    }

    /**
     * 生命周期onStop
     *
     * @param activity 基类Activity
     */
    public static void onStop(Activity activity) {
        Logger.info("call Yodo1Game life cycle onStop ...");
        helper.onActivityStopped(activity);
    }

    /**
     * 生命周期onPause
     *
     * @param activity 基类Activity
     */
    public static void onPause(Activity activity) {
        Logger.info("call Yodo1Game life cycle onPause ...");
        helper.onActivityPaused(activity);
    }

    /**
     * 生命周期onDestroy
     *
     * @param activity 基类Activity
     */
    public static void onDestroy(Activity activity) {
        Logger.info("call Yodo1Game life cycle onDestroy ...");
        helper.onActivityDestroyed(activity);
    }

}
