// Stand-in for the MoPub SDK's entry point (the SDK as modified for this project is not served
// anywhere; its ad service is replaced, see the README). It starts the adapter configurations
// named in the SdkConfiguration, keeps the Activity that ads are loaded and shown with, and hands
// the Activity lifecycle on to the loaded rewarded custom events.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

public class MoPub {
    private static final String TAG = "MoPub";
    private static Activity sActivity;

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (context instanceof Activity) {
            sActivity = (Activity) context;
        }
        ClientMetadata.sInstance = new ClientMetadata();
        for (Map.Entry<String, Map<String, String>> entry : configuration.mediatedNetworkConfigurations.entrySet()) {
            try {
                BaseAdapterConfiguration adapter = (BaseAdapterConfiguration) Class.forName(entry.getKey()).newInstance();
                adapter.initializeNetwork(context, entry.getValue(), new OnNetworkInitializationFinishedListener() {
                    @Override
                    public void onNetworkInitializationFinished(Class<?> clazz, MoPubErrorCode moPubErrorCode) {
                        Log.i(TAG, clazz.getSimpleName() + " initialization finished: " + moPubErrorCode);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Can't start " + entry.getKey(), e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * Always false here, whatever consent the user gave, unlike MoPub, where the answer follows
     * the consent state kept by its personal info manager.
     */
    public static boolean canCollectPersonalInformation() {
        return false;
    }

    public static void onStart(Activity activity) {
        for (LifecycleListener listener : MoPubRewardedVideoManager.getLifecycleListeners()) {
            listener.onStart(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (LifecycleListener listener : MoPubRewardedVideoManager.getLifecycleListeners()) {
            listener.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (LifecycleListener listener : MoPubRewardedVideoManager.getLifecycleListeners()) {
            listener.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (LifecycleListener listener : MoPubRewardedVideoManager.getLifecycleListeners()) {
            listener.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (LifecycleListener listener : MoPubRewardedVideoManager.getLifecycleListeners()) {
            listener.onDestroy(activity);
        }
    }
}
