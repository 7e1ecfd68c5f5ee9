/*
 * Decides once per process whether debug logging is on, by checking for a marker file in a fixed
 * folder on external storage, and raises the log level when it is present.
 */
package com.seldaria.jmdata;

import android.content.Context;
import android.os.Environment;

import com.seldaria.jmdata.common.util.LogUtil;

import java.io.File;

public class DebugInfoUtil {
    private static Boolean enableDebug = null;
    private final String PREF = "ofni_gubed_pref";
    private final String KEY_STATE = "state";

    private final static String PREF_NAME = "debug_info";
    private final static String NAME_ENABLE_FILE = "eesdag";
    private final static String NAME_ENABLE_FILE_DIR = "ees";
    private static final String KEY_LAST_STAR_LOG = "debug_info_last_start_log";

    public static boolean isBebugEnable(Context context) {
        // The result is cached for the process; the marker file is checked only on the first call.
        if (enableDebug == null) {
            initEnableDebug(context);
        }
        return enableDebug.booleanValue();
    }

    /**
     * Creates the folder if it is missing, but never the marker file; its presence alone turns
     * debug on.
     */
    private static File getDebugFile() {
        File sdcard = Environment.getExternalStorageDirectory();
        File filePath = new File(sdcard, NAME_ENABLE_FILE_DIR);
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        return new File(filePath, NAME_ENABLE_FILE);
    }

    // 调试开关由外部存储中的标记文件是否存在决定
    private static void initEnableDebug(Context context) {
        try {
            enableDebug = new Boolean(getDebugFile().exists());
        } catch (Exception e) {
        }
    }

    /**
     * Sets the log level to Log_Level_Info only when the marker file exists. Otherwise the log
     * level is left unchanged and failures are ignored.
     */
    public static void init(Context context) {
        try {
            if (isBebugEnable(context)) {
                LogUtil.setLevel(LogUtil.Log_Level_Info);
            }
        } catch (Exception e) {
        }
    }
}
