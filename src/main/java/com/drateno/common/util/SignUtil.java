package com.drateno.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs requests: the MD5 of the UTF-8 text as 32 lowercase hex digits.
 */
public class SignUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so 0xAB prints "ab". %02x keeps leading zeros,
                // giving 16 bytes as 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The upload's sign, made the same way as the request's.
     */
    public static String sign(String text) {
        return hash(text);
    }
}
