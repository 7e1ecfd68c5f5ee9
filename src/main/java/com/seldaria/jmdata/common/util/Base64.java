/*
 * Wraps Android's Base64 encoder; for example, 5 bytes encode to 8 characters ending in one "=".
 */
package com.seldaria.jmdata.common.util;

public class Base64 {

    /**
     * 标准Base64，不换行（用作HTTP header值）
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
