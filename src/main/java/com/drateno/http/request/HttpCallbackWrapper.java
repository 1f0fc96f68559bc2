/*
 * Adapts a network-layer ResponseListener to the app's HttpCallback. Start and finish events are
 * dropped, success is forwarded unchanged, and failure is logged with its exception message before
 * being forwarded. A null callback turns success and failure into no-ops, apart from the failure
 * log.
 */
package com.drateno.http.request;

import android.app.Activity;

import com.drateno.common.log.Logger;
import com.drateno.network.call.HttpRequest;
import com.drateno.network.rest.ResponseListener;
import com.drateno.network.call.Response;

public class HttpCallbackWrapper<T> implements ResponseListener<T> {
    private Activity activity;
    private HttpRequest<?> request;
    private HttpCallback<T> callback;

    public HttpCallbackWrapper(Activity activity, HttpRequest<?> request, HttpCallback<T> callback) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }

    @Override
    public void onSuccess(int responseCode, Response<T> response) {
        if (callback != null) {
            callback.onSuccess(responseCode, response);
        }
    }

    @Override
    public void onFailure(int responseCode, Response<T> error) {
        // This logs the exception message even when no callback is set, so it expects the failure
        // response to carry an exception.
        Logger.error("请求错误：" + error.getException().getMessage());
        if (callback != null) {
            callback.onFailure(responseCode, error);
        }
    }
}
