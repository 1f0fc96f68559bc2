package com.drateno.advert.interstitial;

/**
 * 插屏广告展示参数
 */
public interface InterstitialExtra {

}
