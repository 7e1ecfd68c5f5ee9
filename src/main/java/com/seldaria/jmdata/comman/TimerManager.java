/*
 * Repeats one task on the main looper. init must run before setTimerTask, which dereferences the
 * handler.
 */
package com.seldaria.jmdata.comman;

import android.os.Handler;
import android.os.Looper;

/**
 * 定时器，在主线程按固定间隔重复执行任务
 */
public class TimerManager {
    private static final TimerManager instance = new TimerManager();
    // 间隔在下一次调度时生效
    private static volatile long globalDelayTime = 60 * 1000;

    private Handler handler;
    private Runnable task;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            task.run();
            // The interval is re-read on every pass, so setGlobalDelayTime affects the next
            // scheduling.
            handler.postDelayed(this, globalDelayTime);
        }
    };

    public static TimerManager getInstance() {
        return instance;
    }

    public static void setGlobalDelayTime(long ms) {
        globalDelayTime = ms;
    }

    public void init() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setTimerTask(Runnable task) {
        this.task = task;
        handler.removeCallbacks(loop);
        // Replacing the task restarts the schedule, so the first run comes one full interval
        // later.
        handler.postDelayed(loop, globalDelayTime);
    }
}
