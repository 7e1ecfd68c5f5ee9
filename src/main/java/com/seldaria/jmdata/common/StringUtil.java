/*
 * Whitespace test: trim() drops characters up to U+0020, so a tab-only string counts as blank.
 */
package com.seldaria.jmdata.common;

public class StringUtil {

    /**
     * null 或只含空白字符时为 true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
