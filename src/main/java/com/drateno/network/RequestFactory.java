package com.drateno.network;

import com.drateno.network.call.HttpRequest;
import com.drateno.network.rest.RequestQueue;

import java.nio.charset.Charset;

/**
 * Makes request queues and requests; initialize must run before newRequestQueue.
 */
public class RequestFactory {
    /**
     * config stays null until initialize runs, and a queue takes whatever value is here when it is
     * made.
     */
    private static RequestConfig config;

    public static void initialize(RequestConfig requestConfig) {
        config = requestConfig;
    }

    /**
     * @param threadPoolSize how many requests go out at once
     */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        // Each call makes a new queue with its own threads, which last until stop.
        return new RequestQueue(config, threadPoolSize);
    }

    public static HttpRequest<String> createStringRequest(String url) {
        return createStringRequest(url, HttpMethod.GET);
    }

    /**
     * A request whose answer's body is read as UTF-8 text.
     */
    public static HttpRequest<String> createStringRequest(String url, HttpMethod method) {
        return new HttpRequest<String>(url, method) {
            @Override
            public String parseResponse(byte[] body) {
                // Every answer becomes text, an error page or an empty body included.
                return new String(body, Charset.forName("UTF-8"));
            }
        };
    }
}
