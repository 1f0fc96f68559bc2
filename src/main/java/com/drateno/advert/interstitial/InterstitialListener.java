package com.drateno.advert.interstitial;

/**
 *  插屏广告加载倾听者
 */
public interface InterstitialListener {

    /**
     * 拉取失败或没有缓存
     */
    void onError(int errorCode, String errorMsg, String platform);

}
