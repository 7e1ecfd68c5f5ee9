/*
 * Hashes text with MD5 over its UTF-8 bytes.
 */
package com.seldaria.jmdata.common.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * 小写十六进制MD5
     */
    public static String getMD5String(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask maps each byte to 0..255 so it prints as two hex digits, e.g. -1
                // becomes "ff". Sixteen bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure, including a null text, is rethrown as a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
