package com.drateno.http.request;

import com.drateno.network.call.Response;

/**
 * The outcome of one request, on the main thread; what is the number the request was queued with.
 */
public interface HttpCallback<T> {

    /**
     * what lets one callback tell apart several requests it serves.
     */
    void onSuccess(int what, Response<T> response);

    void onFailure(int what, Response<T> response);
}
