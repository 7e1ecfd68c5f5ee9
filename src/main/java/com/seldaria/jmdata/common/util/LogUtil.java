/*
 * Wraps android.util.Log behind one global tag and a minimum level, so each call emits only when
 * the configured level is at or below its own. It also keeps one shared timestamp for rough timing
 * and formats throwables, including wrapped reflection targets, into multi-line text sent out at
 * error level.
 */
package com.seldaria.jmdata.common.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class LogUtil {
    /**
     * A call at level L emits when logLevel <= L, so setLevel(Log_Level_Debug) lets d, w and e
     * through but silences i and v.
     */
    public static final int Log_Level_Info = 0;
    public static final int Log_Level_Detail = 1;
    public static final int Log_Level_Debug = 2;
    public static final int Log_Level_Warnning = 3;
    public static final int Log_Level_Error = 4;

    private static final boolean Log_IN_FILE = false;
    private static final boolean Log_WITH_POSTION = false;

    /**
     * Defaults to error, so only the e methods emit until setLevel lowers it.
     */
    private static int logLevel = Log_Level_Error;
    private static String LOG_TAG = "sharesdk";

    private static Context mContext = null;

    public static int getLogLevel(){
        return logLevel;
    }
    
    /**
     * Null or empty tags are ignored and the previous tag is kept.
     */
    public static void setTag(String tag){
        if(tag!=null&&tag.length()>0){
            LOG_TAG = tag;
        }
    }
    
    
    public static void setLevel(int level){
        logLevel = level;
    }

    public static void openLog(Context context) {
        mContext = context;
    }

    /**
     * Shared by startCal and Cal; it is zero until one of them runs, so a Cal before any startCal
     * reports time since the epoch.
     */
    private static long curTime;
    
    /**
     * The argument is not used, so this behaves like startCal().
     */
    public static void startCal(String Log_Level){
        curTime = System.currentTimeMillis();
    }
    
    public static void startCal(){
        curTime = System.currentTimeMillis();
    }
    /**
     * Logs at debug the milliseconds since the last mark and then moves the mark, so marks at 1000
     * and 1250 log "cost 250".
     */
    public static void Cal(String log){
        
        long time = System.currentTimeMillis();
        
        d(log+" cost "+(time-curTime));
        
        curTime = time;
    }

    /**
     * Log_Level: Info
     *
     * @param info
     */
    public static void i(String info) {
        if (logLevel <= Log_Level_Info) {
            Log.i(LOG_TAG, info);
        }
    }
    
    public static void v(String msg){
        if(logLevel<=Log_Level_Detail){
            Log.v(LOG_TAG,msg);
        }
    }

    /**
     * Log_Level: Debug
     *
     * @param info
     */
    public static void d(String info) {
        if (logLevel <= Log_Level_Debug) {
            Log.d(LOG_TAG, info);
        }
    }

    /**
     * Log_Level: Warnning
     *
     * @param info
     */
    public static void w(String info) {
        if (logLevel <= Log_Level_Warnning) {
            Log.w(LOG_TAG, info);
        }
    }

    /**
     * Log_Level: Error
     *
     * @param info
     */
    public static void e(String info) {
        if (logLevel <= Log_Level_Error) {
            // A null message is replaced with fixed text before Log.e.
            if (info!=null) {
                Log.e(LOG_TAG, info);
            } else {
                Log.e(LOG_TAG, "info null");
            }
        }
    }

    /**
     * Log_Level: Error
     */
    public static void e(String title, Throwable e) {
        String t = null;
        // A null throwable gives "title: null".
        if(e==null){
            t = title+": null";
        }
        else{
            t = title+": "+ getErrorDetail(e);
        }
        e(t);
    }

    /**
     * Log_Level: Error
     */
    public static void e(Throwable e) {
        e(getErrorDetail(e));
    }

    /**
     * Returns true without writing anything.
     */
    public static boolean writeIntoFile(String log) {
        return true;
    }

    /**
     * Output is "Caused By:" plus toString, then one line per frame as File(line):Class:method;
     * null yields "Exception null".
     */
    public static String getErrorDetail(Throwable e) {
        if (e == null) return "Exception null";
        StringBuilder sb = new StringBuilder();
        sb.append("Caused By:" + e.toString());
        sb.append("\n");
        StackTraceElement[] list = e.getStackTrace();
        for (StackTraceElement ste : list) {
            sb.append(ste.getFileName());
            sb.append("(");
            sb.append(ste.getLineNumber());
            sb.append("):");
            sb.append(ste.getClassName());
            sb.append(":");
            sb.append(ste.getMethodName());
            sb.append("\n");
        }
        // The wrapped target's detail is appended recursively, so the underlying cause follows the
        // reflection frames.
        if (e instanceof InvocationTargetException) {
            sb.append(getErrorDetail(((InvocationTargetException) e)
                    .getTargetException()));
        }
        return sb.toString();
    }

}
