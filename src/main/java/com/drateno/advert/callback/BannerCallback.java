/*
 * Events the SDK reports for a banner the game asked to show, with the failure reason as an
 * AdErrorCode.
 */
package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * Banner广告回调
 */
public interface BannerCallback {

    void onBannerClosed();

    void onBannerShow();

    void onBannerShowFailed(AdErrorCode failCode);

    void onBannerClicked();
}
