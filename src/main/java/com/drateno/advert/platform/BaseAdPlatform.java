package com.drateno.advert.platform;

import android.app.Activity;

import com.drateno.advert.AdvertAdapter;

/**
 * Contract every ad network adapter fulfils: initialize first, then loadAd, and use isReady to
 * check before showing.
 */
public abstract class BaseAdPlatform extends AdvertAdapter {

    /**
     * 初始化广告平台
     *
     * @param activity 上下文对象
     * @param listener 初始化结果的回调
     */
    public abstract void initialize(Activity activity, ResultCallback listener);

    /**
     * 预加载广告
     *
     * @param activity 上下文对象
     * @param listener 预加载的回调
     */
    public abstract void loadAd(Activity activity, LoadCallback listener);

    /**
     * 判断广告是否准备就绪
     *
     * @param activity 上下文对象
     * @return 广告是否准备就绪
     */
    public abstract boolean isReady(Activity activity);
}
