package com.drateno.advert.entity;

/**
 * Why a show request failed.
 */
public enum AdErrorCode {
    /**
     * When a constant is joined to a string it prints its name, as the example's callbacks show.
     */
    ADVERT_ERROR_NETWORK, // 网络不可用
    ADVERT_ERROR_NO_SUPPORT, // 在线参数未配置该类广告
    ADVERT_ERROR_SWITCHCLOSE, // 在线参数开关关闭
    ADVERT_ERROR_MISS_INTERVAL, // 未达到展示间隔
    ADVERT_ERROR_NO_ADLIST, // 播放列表为空
    ADVERT_ERROR_LOADED_FAILED, // 播放列表中的广告都未能展示
}
