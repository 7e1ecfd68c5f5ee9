/*
 * Two thread helpers: runOnMainThread posts to a main-looper Handler created at class load, and
 * runInBackground starts a new, unpooled thread on every call.
 */
package com.seldaria.jmdata.common;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 延迟 delayMillis 毫秒后在主线程执行
     */
    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
