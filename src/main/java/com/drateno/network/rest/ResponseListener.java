package com.drateno.network.rest;

import com.drateno.network.call.Response;

/**
 * Follows one queued request, on the main thread: onStart, then onSuccess or onFailure, then
 * onFinish.
 */
public interface ResponseListener<T> {

    /**
     * The first of the four calls; onFinish follows both onSuccess and onFailure.
     */
    void onStart(int what);

    /**
     * A 2xx answer.
     */
    void onSuccess(int what, Response<T> response);

    /**
     * An I/O error or another status; the response carries the exception and the body, if any.
     */
    void onFailure(int what, Response<T> response);

    /**
     * Always the last call, whichever of onSuccess or onFailure ran.
     */
    void onFinish(int what);
}
