package com.drateno.advert.interstitial;

import android.app.Activity;

import com.drateno.advert.AdvertAdapter;

/**
 * 插屏广告适配器
 */
public abstract class InterstitialAdapter extends AdvertAdapter {
    /**
     * 加载广告
     *
     */
    public abstract void loadInterstitial(Activity activity, InterstitialListener interstitialListener);

    /**
     * 展示广告
     *
     */
    public abstract void showInterstitial(Activity activity, InterstitialExtra extraObj);

    /**
     * 广告是否准备就绪
     *
     */
    public abstract boolean isReady(Activity activity);

}
