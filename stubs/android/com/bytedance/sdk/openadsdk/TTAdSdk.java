// Stand-in for the Pangle (Chuanshanjia) ad SDK (not served anywhere): init marks the SDK ready.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    static boolean initialised = false;
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        initialised = true;
        Log.i("TTAdSdk", "init appId=" + config.appId + " appName=" + config.appName);
    }

    // Works before init too; loads then fail until init has run.
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
