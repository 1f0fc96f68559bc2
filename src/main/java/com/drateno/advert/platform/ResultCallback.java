package com.drateno.advert.platform;

/**
 * Single callback reporting the outcome of an operation such as platform initialization.
 */
public interface ResultCallback {

    /**
     * 操作结果回调
     *
     * @param state 操作结果状态
     * @param code 操作结果编码
     * @param message 操作结果描述
     */
    void onResult(int state, String code, String message);
}
