package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * 视频广告回调
 */
public interface VideoCallback {

    /**
     * @param isComplete true when the video played to its end and a reward may be given
     */
    void onVideoClosed(boolean isComplete);

    void onVideoShow();

    /**
     * failCode says why the video could not be shown at all.
     */
    void onVideoShowFailed(AdErrorCode failCode);

    void onVideoClicked();
}
