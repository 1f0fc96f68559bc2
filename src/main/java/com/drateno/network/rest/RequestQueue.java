/*
 * Sends requests on a fixed pool of worker threads and posts every listener call to the main
 * looper in this order: onStart, then onSuccess or onFailure, then onFinish. A request waits in a
 * shared set until its worker takes it; cancel removes it from that set, and stop blocks further
 * adds and deliveries. Success means an HTTP status in the 2xx range.
 */
package com.drateno.network.rest;

import android.os.Handler;
import android.os.Looper;

import com.drateno.network.NetworkExecutor;
import com.drateno.network.RequestConfig;
import com.drateno.network.call.BasicResponse;
import com.drateno.network.call.HttpRequest;
import com.drateno.network.call.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on its own worker threads and hands the answers to the main thread.
 */
public class RequestQueue {
    private final RequestConfig config;
    private final ExecutorService workers;
    /**
     * Bound to the main looper, so every listener call runs on the main thread whatever thread
     * called add.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized because callers and workers touch it at once; it compares requests by equals,
     * so adding the same request twice runs it once: the first worker removes it, and the second
     * finds it gone and returns.
     */
    private final Set<Object> waiting = Collections.synchronizedSet(new HashSet<Object>());
    /**
     * volatile so workers and main-thread posts see stop at once.
     */
    private volatile boolean stopped = false;

    public RequestQueue(RequestConfig config, int threadPoolSize) {
        this.config = config;
        workers = Executors.newFixedThreadPool(threadPoolSize);
    }

    public <T> void add(final int what, final HttpRequest<T> request, final ResponseListener<T> listener) {
        // After stop, add returns without queuing, and the listener is never called.
        if (stopped) {
            return;
        }
        waiting.add(request);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // A request that was cancelled while it waited is dropped.
                if (!waiting.remove(request)) {
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                // Blocks the worker thread for up to the connect plus read timeouts.
                final Response<T> response = perform(request);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            listener.onSuccess(what, response);
                        } else {
                            listener.onFailure(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private <T> Response<T> perform(HttpRequest<T> request) {
        long start = System.currentTimeMillis();
        try {
            NetworkExecutor.Exchange exchange = config.getNetworkExecutor()
                    .execute(request, config.getConnectTimeout(), config.getReadTimeout());
            // Integer division picks the class: 204 gives 2 and counts as success, while 302 gives
            // 3 and becomes an "HTTP 302" error. The body is still parsed in both cases.
            Exception error = exchange.status / 100 == 2 ? null : new IOException("HTTP " + exchange.status);
            return new BasicResponse<T>(request, false, exchange.headers, request.parseResponse(exchange.body),
                    System.currentTimeMillis() - start, error);
        } catch (IOException e) {
            // An unreachable server or a broken exchange leaves headers and result null, with the
            // IOException as the error.
            return new BasicResponse<T>(request, false, null, null, System.currentTimeMillis() - start, e);
        }
    }

    /**
     * Nothing reaches a listener once the queue is stopped.
     */
    private void deliver(final Runnable callback) {
        // stopped is checked when the post runs, not when it is made, so a stop in between drops
        // the call; onStart can then arrive without a matching onFinish.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Drops the waiting requests whose sign is sign; a request's sign is the request itself.
     */
    public void cancel(Object sign) {
        // Works only before a worker takes the request; once it is running, the exchange and its
        // callbacks still happen.
        waiting.remove(sign);
    }

    /**
     * Drops every waiting request and ends the workers.
     */
    public void stop() {
        stopped = true;
        waiting.clear();
        // shutdownNow interrupts running workers, and any answers they still post are suppressed
        // by stopped.
        workers.shutdownNow();
    }
}
