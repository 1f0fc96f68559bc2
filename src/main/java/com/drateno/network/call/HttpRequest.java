package com.drateno.network.call;

import com.drateno.network.HttpMethod;

/**
 * A request that a RequestQueue sends.
 */
public abstract class HttpRequest<T> extends Request<HttpRequest<T>, T> {

    /**
     * The URL and method are fixed at construction, and subclasses supply parseResponse.
     */
    protected HttpRequest(String url, HttpMethod method) {
        super(url, method);
    }
}
