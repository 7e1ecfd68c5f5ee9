/*
 * Reports cumulative online time from the main thread on a lengthening schedule.
 * onReStartHeartBeat schedules the next beat after the remaining delay, onStopHeartBeat cancels it
 * and keeps what is left of that delay, and each beat sends the running total of seconds through
 * AnalyzeManager.onLineTime and schedules the next one. Beats need AnalyzeManager initialized
 * first.
 */
package com.seldaria.jmdata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seldaria.jmdata.common.util.LogUtil;

public class HeartbeatHandler extends Handler {
    private static final int MESSAGE_ON_LINE = 19;
    private static HeartbeatHandler sHeartbeatHandler = new HeartbeatHandler(Looper.getMainLooper());
    private static String tag = "XXLOG";
    public static HeartbeatHandler getInstance() {
        return sHeartbeatHandler;
    }
    /**
     * Beat intervals in seconds: beats come at 10, 30, 60, 120 and 300 s of running time, each
     * reporting that total.
     */
    private final int[] heartInterval = {10, 20, 30, 60, 180, 300, 600, 1200};
    //游标
    int curPos = 0;
    // 到达1200后保持以1200递增
    int maxPos = heartInterval.length - 1;
    /**
     * Milliseconds: the delay still left before the next beat, 10000 at start.
     */
    private long nextHeartIntervalMillis = heartInterval[0] * 1000;
    private long nextHeartCycleBeginTime = 0L;
    private long duration = 0L;
    /**
     * Example: stopping 4000 ms into a 10000 ms wait leaves 6000 ms for the next restart.
     */
    public void onStopHeartBeat() {
        removeMessages(MESSAGE_ON_LINE);
        long elapsedMillis = System.currentTimeMillis() - nextHeartCycleBeginTime;
        nextHeartIntervalMillis -= elapsedMillis;

        LogUtil.d(tag +"onStopHeartBeat");
        LogUtil.d(tag +"useHeartSeconds: "+elapsedMillis);
        LogUtil.d(tag +"nextTimeHeartSeconds: "+nextHeartIntervalMillis);
    }

    public void onReStartHeartBeat() {
        nextHeartCycleBeginTime = System.currentTimeMillis();
        sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextHeartIntervalMillis);

        LogUtil.d(tag+"onReStartHeartBeat");
        LogUtil.d(tag+"onReStartHeartBeat--nextTimeHeartSeconds: "+nextHeartIntervalMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        // duration is in seconds and adds the interval that just ended, not a measured time.
        duration += heartInterval[curPos];
            LogUtil.d(tag + "durtaion: " + duration);
            LogUtil.d(tag + "curPos: " + curPos);
        AnalyzeManager.getInstance().onLineTime(duration);

        nextHeartCycleBeginTime = System.currentTimeMillis();
        if (curPos < maxPos) {
            curPos++;
        }

        nextHeartIntervalMillis = heartInterval[curPos] * 1000;
        sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextHeartIntervalMillis);
        super.handleMessage(msg);
    }



    HeartbeatHandler(Looper looper) {
        super(looper);
    }

}
