/*
 * Runs one HTTP exchange for a Request over HttpURLConnection. It copies the request's headers,
 * streams any body with a fixed length, then collects the status, the response headers and the
 * whole body into an Exchange. RequestQueue calls execute from its worker threads and turns the
 * Exchange into a response.
 */
package com.drateno.network;

import com.drateno.network.call.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Performs one exchange over HttpURLConnection.
 */
public class NetworkExecutor {

    /**
     * Sends the request and reads the whole answer, whatever its status.
     *
     * @throws IOException when the server can't be reached or the exchange breaks off
     */
    public Exchange execute(Request<?, ?> request, int connectTimeout, int readTimeout) throws IOException {
        // Connect errors and HTTP error statuses are handled differently: a failed connection
        // throws IOException, while a 4xx or 5xx status still returns an Exchange.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(request.getMethod().name());
            HttpHeaders headers = request.getHeaders();
            for (String name : headers.getNames()) {
                for (String value : headers.getValues(name)) {
                    connection.addRequestProperty(name, value);
                }
            }
            // The body stream is read fully first because the fixed-length mode needs the byte
            // count; it is also consumed, so the same Request cannot send its body twice.
            if (request.getBody() != null) {
                byte[] body = readAll(request.getBody());
                connection.setDoOutput(true);
                // setRequestProperty replaces any Content-Type value added through the request's
                // headers.
                connection.setRequestProperty("Content-Type", request.getContentType());
                // With a fixed length, the body is streamed with a matching Content-Length instead
                // of being buffered by the connection.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int status = connection.getResponseCode();
            HttpHeaders responseHeaders = new HttpHeaders();
            // HttpURLConnection lists the status line under a null key, so responseHeaders gets
            // one entry named null.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                for (String value : header.getValue()) {
                    responseHeaders.add(header.getKey(), value);
                }
            }
            // Statuses of 400 and above must be read from the error stream, which can be null when
            // the server sent no body; that case gives an empty array.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Exchange(status, responseHeaders, in == null ? new byte[0] : readAll(in));
        } finally {
            // Runs on success and on every exception, after the body has been fully read.
            connection.disconnect();
        }
    }

    /**
     * Reads to end of stream in 4096-byte chunks and closes the stream even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The answer of one exchange.
     */
    public static class Exchange {
        /**
         * status is the raw HTTP code, including error codes; body is never null.
         */
        public final int status;
        public final HttpHeaders headers;
        public final byte[] body;

        Exchange(int status, HttpHeaders headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }
    }
}
