/*
 * Holds one shared AppLifeHelper whose onResume and onPause restart and stop the heartbeat of the
 * HeartbeatHandler singleton.
 */
package com.seldaria.jmdata.lifecycle;

import com.seldaria.jmdata.HeartbeatHandler;

public class SingleTonFactory {
    /**
     * Created with the class, so every caller of getAppLifeHelper gets this same instance.
     */
    private static final AppLifeHelper appLifeHelper = new AppLifeHelper();

    public static AppLifeHelper getAppLifeHelper() {
        return appLifeHelper;
    }

    /**
     * 前后台切换时启停在线时长心跳
     */
    public static class AppLifeHelper {
        public void onResume() {
            HeartbeatHandler.getInstance().onReStartHeartBeat();
        }

        public void onPause() {
            HeartbeatHandler.getInstance().onStopHeartBeat();
        }
    }
}
