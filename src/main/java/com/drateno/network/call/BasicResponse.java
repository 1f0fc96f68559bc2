/*
 * Carries the outcome of one request: headers, typed body, timing, a cache flag and any exception.
 * The exception alone decides success. toString turns the headers and body into readable text.
 */
package com.drateno.network.call;

import com.drateno.network.HttpHeaders;

public class BasicResponse<T> implements Response<T> {

    private final boolean fromCache;
    private final HttpHeaders headers;
    private final T body;
    private final long elapsedTime;
    private Request<?, T> request;
    private Exception exception;

    /**
     * Stores each argument as given. A null exception marks the response successful, so callers
     * reporting a failure must pass the exception here.
     */
    public BasicResponse(Request<?, T> request, boolean fromCache,
                         HttpHeaders headers, T body, long elapsedTime, Exception exception) {
        this.request = request;
        this.fromCache = fromCache;
        this.headers = headers;
        this.body = body;
        this.elapsedTime = elapsedTime;
        this.exception = exception;
    }

    /**
     * True when no exception was recorded for the request.
     */
    @Override
    public boolean isSuccess() {
        return exception == null;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public T getBody() {
        return body;
    }

    /**
     * Returns the {@link Exception} the request failed with, or null if
     * {@link #isSuccess()} returns true.
     */
    @Override
    public Exception getException() {
        return exception;
    }


    @Override
    public String toString() {
        // Writes one "name: value" line per header value, so a header with three values gives
        // three lines; a null name prints the value alone. The body's own text follows directly
        // after the last newline.
        StringBuilder result = new StringBuilder();
        HttpHeaders headers = getHeaders();
        if (headers != null) {
            for (String name : headers.getNames()) {
                for (String value : headers.getValues(name)) {
                    if (name != null) {
                        result.append(name).append(": ");
                    }
                    result.append(value).append("\n");
                }
            }
        }

        T body = getBody();
        if (body != null) {
            result.append(body.toString());
        }
        return result.toString();
    }
}
