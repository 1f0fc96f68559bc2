package com.drateno.advert;

import android.app.Activity;

/**
 * 广告适配器
 */
public abstract class AdvertAdapter implements AdvertLifecycle {

    /**
     * 广告平台
     */
    public abstract String getPlatform();

    /**
     * 初始化广告SDK
     *
     */
    public void prepare(Activity activity) {

    }

    /**
     * 初始化广告
     *
     */
    public void init(Activity activity) {

    }

}
