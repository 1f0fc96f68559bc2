/*
 * Holds the connect and read timeouts and the NetworkExecutor that RequestQueue uses for each
 * exchange. Builder supplies defaults of 10 seconds for both timeouts and a new executor, and
 * build copies its values so the config does not change afterwards.
 */
package com.drateno.network;

import android.content.Context;

/**
 * The timeouts and the executor that a request queue works with.
 */
public class RequestConfig {
    private final int connectTimeout;
    private final int readTimeout;
    private final NetworkExecutor networkExecutor;

    /**
     * Values are copied, so changing the Builder after build leaves this config unchanged.
     */
    private RequestConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        networkExecutor = builder.networkExecutor;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public NetworkExecutor getNetworkExecutor() {
        return networkExecutor;
    }

    public static class Builder {
        /**
         * 10000 ms, that is 10 seconds, is used unless connectTimeout is called; readTimeout has
         * the same default.
         */
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        /**
         * Each Builder starts with its own executor; pass one in to share it between configs.
         */
        private NetworkExecutor networkExecutor = new NetworkExecutor();

        private Builder() {
        }

        /**
         * @param timeout milliseconds
         */
        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        /**
         * @param timeout milliseconds
         */
        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder networkExecutor(NetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
