/*
 * Creates checked API exceptions only through a static factory, since the constructor is private,
 * and turns any exception's stack trace into text.
 */
package com.seldaria.jmdata.exception;

import com.seldaria.jmdata.common.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ApiException extends Exception {
    private ApiException(String message) {
        super(message);
    }

    /**
     * The detail is only logged; the exception carries the message.
     */
    public static ApiException getJsonException(String message, String detail) {
        LogUtil.d("ApiException: " + message + "\n" + detail);
        return new ApiException(message);
    }

    /**
     * 异常及其堆栈的文本
     */
    public static String getString(Exception e) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the exception's string form, its frames and any causes into the
        // StringWriter.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
