/*
 * A callback interface that delivers a parsed HttpResult to its caller.
 */
package com.drateno.http.request;

public interface ResultCallback {
    void onResult(HttpResult result);
}
