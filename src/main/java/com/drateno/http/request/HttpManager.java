/*
 * A process-wide singleton that configures the request stack once and submits requests through one
 * queue. init must run before request or cancelRequests, because it builds the RequestConfig with
 * 30-second connect and read timeouts, registers it with RequestFactory and creates the queue.
 * Later init calls are ignored. request hops to the main thread, wraps the caller's HttpCallback
 * in an HttpCallbackWrapper and enqueues it under the given what id. parseResponse turns a string
 * body into an HttpResult by reading its error_code field.
 */
package com.drateno.http.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.common.log.Logger;
import com.drateno.network.NetworkExecutor;
import com.drateno.network.RequestConfig;
import com.drateno.network.RequestFactory;
import com.drateno.network.call.HttpRequest;
import com.drateno.network.rest.RequestQueue;
import com.drateno.network.call.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    private RequestQueue httpClient;
    private static HttpManager instance;
    private static Activity activity;
    private Object lock = new Object();

    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    private boolean initialized = false;

    public void init(Activity a) {
        if (!initialized) {
            activity = a;
            Logger.debug("Yodo1HttpManage.initHttp()");
            RequestConfig requestConfig = RequestConfig.newBuilder(activity)
                    .connectTimeout(30000)
                    .readTimeout(30000)
                    .networkExecutor(new NetworkExecutor())
                    .build();
            RequestFactory.initialize(requestConfig);
            httpClient = RequestFactory.newRequestQueue(1);
            initialized = true;
        }
    }

    public <T> void request(final int what, final HttpRequest<T> request,
                            final HttpCallback<T> callback, final boolean syncRequest) {
        // Enqueueing happens in a posted Runnable on the main looper, so request returns before
        // the request is added to the queue.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpCallbackWrapper<T> cb = new HttpCallbackWrapper<T>(activity, request, callback);
                httpClient.add(what, request, cb);
            }
        });
    }

    /**
     * 解析服务器回应的结果状态
     */
    public HttpResult parseResponse(int what, Response<String> response) {
        boolean success = false;
        int errorCode = 0;
        String errorMessage = null;
        JSONObject json = null;
        String body = response.getBody();
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject object = new JSONObject(body);
                // optInt returns 0 when error_code is absent, so a valid JSON body without that
                // field counts as success.
                success = (object.optInt("error_code") == 0);
                if (success) {
                    json = new JSONObject(body);
                } else {
                    success = false;
                    // getInt throws if error_code is not numeric, which lands in the catch below
                    // and yields 10102. For example, {"error_code":5,"error_msg":"x"} gives
                    // success false, errorCode 5 and errorMessage "x".
                    errorCode = object.getInt("error_code");
                    errorMessage = object.optString("error_msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
                // This shares error code 10102 with the empty-body branch below.
                errorCode = 10102;
            }
        } else {
            success = false;
            //消息体为空或无法解析时的错误码
            errorCode = 10102;
        }
        HttpResult result = new HttpResult(what, success, errorCode);
        result.setBody(body);
        result.setErrorMessage(errorMessage);
        // json is set only on success, while body and errorMessage are recorded in both cases.
        if (success) {
            result.setJson(json);
        }
        return result;
    }

    /**
     * 取消请求
     */
    public void cancelRequests() {
        httpClient.cancel(lock);
        httpClient.stop();
    }
}
