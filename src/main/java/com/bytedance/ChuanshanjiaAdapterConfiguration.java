/*
 * Registers the Chuanshanjia network with MoPub and starts its SDK at most once per process.
 * initChuanshanjiaSDK is the shared entry point. It builds a TTAdConfig and calls TTAdSdk.init
 * inside a block posted to the main looper, and sets the static initSuccess flag only after that
 * block has run. initializeNetwork calls it when MoPub hands over a configuration map, and the
 * rewarded-video adapter calls it directly and then reads initSuccess. The remaining overrides
 * return fixed names and versions to MoPub.
 */
package com.bytedance;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.Preconditions;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class ChuanshanjiaAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String ADAPTER_NAME = ChuanshanjiaAdapterConfiguration.class.getSimpleName();

    private static final String ADAPTER_VERSION = "1";

    public static final String AppID = "5013929";
    public static final String AppName = "idle cook_android";
    /**
     * Only the posted main-thread block writes this, after TTAdSdk.init returns.
     * initChuanshanjiaSDK and the rewarded-video adapter read it, and nothing here resets it to
     * false.
     */
    public static boolean initSuccess = false;

    private static Handler mHandler = null;

    @NonNull
    @Override
    public String getAdapterVersion() {
        return "1.9.9.1";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return "chuanshanjia";
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return "1.9.9.1";
    }

    @Nullable
    @Override
    public Map<String, String> getMoPubRequestOptions() {
        return null;
    }

    /**
     * Returns at once, and the SDK starts later, when the main looper runs the posted block. The
     * early return only covers calls made after a block has finished, so calls made before the
     * first block runs each post their own init. Both callers pass the AppID and AppName
     * constants, which go into the config unchanged.
     */
    public static void initChuanshanjiaSDK(final Context context, final String appId, final String appName) {

        Log.e("LManager", "Byte code initChuanshanjiaSDK");

        if(initSuccess){
            Log.e("LManager", "Byte code initChuanshanjiaSDK--just return");
            return;
        }
        // The SDK is initialized on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TTAdConfig con = new TTAdConfig.Builder().appId(appId) // 多个媒体，请传相对应媒体的appid
                     .useTextureView(false) //默认使用SurfaceView播放视频广告,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName(appName).titleBarTheme(1).allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
                        .supportMultiProcess(false) //是否支持多进程，true支持
                        .build();
                Log.e("LManager", "chuangshanjia config success");
                // If init throws, the exception is raised on the main thread inside the posted
                // block, not in the caller, and initSuccess stays false.
                TTAdSdk.init(context, con);

                Log.e("LManager", "Byte code init success");
                initSuccess = true;

            }
        });


    }

    /**
     * Always ends with exactly one listener call. Any non-null configuration, even an empty map,
     * starts the init and reports success, and its contents are ignored. A null configuration
     * reports ADAPTER_CONFIGURATION_ERROR and logs only when the context is not an Activity.
     */
    @Override
    public void initializeNetwork(@NonNull final Context context,
                                  @Nullable final Map<String, String> configuration,
                                  @NonNull final OnNetworkInitializationFinishedListener listener) {

        Log.e("LManager", "Byte code initializeNetwork");
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listener);

        boolean networkInitializationSucceeded = false;

        // The class lock serializes concurrent initializeNetwork calls only around the posting
        // step. The posted init itself runs later on the main thread, outside the lock.
        synchronized (ChuanshanjiaAdapterConfiguration.class) {
            try {
                if (configuration != null) {
                    initChuanshanjiaSDK(context, AppID, AppName);
                    networkInitializationSucceeded = true;
                } else if (!(context instanceof Activity)) {
                    Log.e("LManager",
                            "Chuanshanjia's initialization via " + ADAPTER_NAME + " not started. An Activity "
                                    + "Context is needed.");
                }
            } catch (Exception e) {
                Log.e("LManager", "initChuanshanjiaSDK--Err-!");
                e.printStackTrace();
                Log.e("LManager", "Initializing Chuanshanjia has encountered an exception.", e);
            }
        }

        // The listener is told before the posted init has run: success means the init was started
        // without an exception.
        if (networkInitializationSucceeded) {
            listener.onNetworkInitializationFinished(ChuanshanjiaAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
        } else {
            listener.onNetworkInitializationFinished(ChuanshanjiaAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }



    }
}
