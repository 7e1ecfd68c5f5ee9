/*
 * Builds a cpid_gameid identifier from global settings and gives the current time in whole
 * seconds.
 */
package com.seldaria.jmdata.comman;

import android.content.Context;

import com.seldaria.jmdata.config.GlobalSettingImpl;

class AnalyzeUtil {
    public static String getCGI(Context context) {
        String cpid = GlobalSettingImpl.getInstance().getCpid();
        String gameid = GlobalSettingImpl.getInstance().getGameid();

        return cpid + "_" + gameid;
    }

    public static long getTimeStamp() {
        // Division truncates: 12999 ms becomes 12.
        return System.currentTimeMillis() / 1000;
    }
}
