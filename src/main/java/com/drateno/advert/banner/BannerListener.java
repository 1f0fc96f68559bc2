/*
 * Callback through which a banner adapter reports a failed load with its platform.
 */
package com.drateno.advert.banner;

public interface BannerListener {

    /**
     * Event :横幅广告加载失败
     *
     */
    void onError(int errorCode, String errorMsg, String platform);
}
