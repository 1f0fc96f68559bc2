/*
 * Helpers for the analytics stream: the current time in milliseconds and gzip compression of UTF-8
 * text.
 */
package com.drateno.analytics.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class AnalyticsUtils {

    /**
     * 当前时间（毫秒）
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * gzip压缩 UTF-8 文本
     */
    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        // close writes the gzip trailer; reading out's bytes before this would give a truncated
        // stream.
        gzip.close();
        return out.toByteArray();
    }
}
