/*
 * A value object for what parseResponse decides about a response. The request id, success flag and
 * error code are fixed at construction, and the body, error message and parsed JSON are set
 * afterwards.
 */
package com.drateno.http.request;

import android.text.TextUtils;

import org.json.JSONObject;

public class HttpResult {
    private int code;
    //当前请求时否成功
    private boolean success;
    //请求的错误码
    private int errorCode;
    //服务器返回的消息体
    private String body;
    //提炼错误信息
    private String errorMessage;

    private JSONObject json;

    public HttpResult(int code, boolean success, int errorCode) {
        this.code = code;
        this.success = success;
        this.errorCode = errorCode;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public String getBody() {
        // An empty string is reported as null, so callers only need a null check.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
