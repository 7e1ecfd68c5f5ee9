/*
 * Runs analytics intents on one dedicated worker thread. The eagerly created singleton starts a
 * HandlerThread, and processAnalyzeIntent posts each intent to it, so AnalyzeManager handles them
 * one at a time in posting order.
 */
package com.seldaria.jmdata;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 所有统计事件在同一个工作线程中处理
 */
public class ThreadServiceManager {
    private static final ThreadServiceManager instance = new ThreadServiceManager();
    private final HandlerThread thread;
    private final Handler handler;

    private ThreadServiceManager() {
        thread = new HandlerThread("jmdata-worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ThreadServiceManager getInstance() {
        return instance;
    }

    public void processAnalyzeIntent(final Intent intent, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyzeManager.getInstance().processServiceIntent(intent, context);
            }
        });
    }

    /**
     * 当前是否在工作线程
     */
    public static boolean onValidateThread() {
        // Compares loopers, so this is true only inside tasks run by the worker thread.
        return Looper.myLooper() == instance.thread.getLooper();
    }
}
