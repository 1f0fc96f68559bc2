/*
 * Events the SDK reports for an interstitial shown at the game's request, with failures given as
 * an AdErrorCode.
 */
package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * 插屏广告回调
 */
public interface InterstitialCallback {

    void onInterstitialClosed();

    void onInterstitialShowSucceeded();

    void onInterstitialShowFailed(AdErrorCode failCode);

    void onInterstitialClicked();
}
