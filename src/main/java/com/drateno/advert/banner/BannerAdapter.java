package com.drateno.advert.banner;

import android.app.Activity;

import com.drateno.advert.AdvertAdapter;

/**
 * 横幅广告适配器
 */
public abstract class BannerAdapter extends AdvertAdapter {

    /**
     * 加载广告
     *
     */
    public abstract void loadBanner(Activity activity, BannerListener bannerListener);

    /**
     * 展示广告
     *
     */
    public abstract void showBanner(Activity activity);

    /**
     * 隐藏广告
     *
     */
    public abstract void hideBanner(Activity activity);

    /**
     * 设置横幅广告位置
     *
     */
    public abstract void setPosition(Activity activity, int adsPosition);

    /**
     * 广告是否准备就绪
     *
     */
    public abstract boolean isReady();
}
