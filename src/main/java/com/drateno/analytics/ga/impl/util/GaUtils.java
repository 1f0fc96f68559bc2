/*
 * Supplies the GA stream's clock reading and its request signature, an HMAC-SHA256 keyed with the
 * UTF-8 bytes of the secret and encoded as one Base64 line.
 */
package com.drateno.analytics.ga.impl.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GaUtils {

    /**
     * 当前时间（毫秒）
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The Authorization header: the Base64 of the HMAC-SHA256 of body under secretKey.
     */
    public static String getAuthorization(String secretKey, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, such as a null key reaching getBytes, comes out as an unchecked
            // IllegalStateException, so callers have no checked exception to handle.
            throw new IllegalStateException(e);
        }
    }
}
