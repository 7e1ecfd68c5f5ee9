/*
 * Loads and shows a full-screen video as a MoPub interstitial. loadInterstitial requires an
 * Activity context and a non-empty codeid in serverExtras, then asks a TTAdNative loader for a
 * full-screen video. The loaded ad is kept in tt, and showInterstitial later shows it on the
 * Activity saved in context. Show, click and close events from the ad reach the MoPub listener
 * through a main-looper Handler, while the cached event and some failures call the listener
 * directly.
 */
package com.bytedance;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class ChuanshanjiaInterstitial extends CustomEventInterstitial {
    /**
     * This is set only when a load gets past the Activity check, and it is cast back to Activity
     * when showing.
     */
    private Context context;
    /**
     * Null until onFullScreenVideoAdLoad runs, and null again after onInvalidate. A show while it
     * is null throws inside the try of showInterstitial and is reported as a failure.
     */
    private TTFullScreenVideoAd tt;
    /**
     * Kept so that showInterstitial, which gets no listener argument, can still report a show
     * failure.
     */
    private CustomEventInterstitialListener instanceCustomEventInterstitialListener;
    /**
     * Static, so every instance shares it. Each loadInterstitial replaces it with a new
     * main-looper Handler, and it has to exist before sendMoPubInterstitialFailed or any ad event
     * posts to it.
     */
    private static Handler sHandler;

    @Override
    protected void loadInterstitial(final Context context, final  CustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras, Map<String, String> serverExtras) {

        instanceCustomEventInterstitialListener = customEventInterstitialListener;
        sHandler = new Handler(Looper.getMainLooper());

        // A non-Activity context fails through the posted helper and stops here. No SDK calls are
        // made and context stays unset.
        if (!(context instanceof Activity)) {
            sendMoPubInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR, customEventInterstitialListener);
        }
        else{
            this.context = context;
            TTAdManager mTTAdManager = TTAdSdk.getAdManager();
            // The permission request and loader creation happen before serverExtras is checked, so
            // they run even when the load then fails for a missing codeid.
            mTTAdManager.requestPermissionIfNecessary(context);
            TTAdNative mTTAdNative = mTTAdManager.createAdNative(context);

            // Three checks run in order: a null or empty map, a map without the codeid key, and a
            // codeid that is null or empty. For example, a map whose codeid entry is an empty
            // string passes the first two checks and fails the third.
            if (serverExtras == null || serverExtras.size() == 0) {
                Log.e("LManager", "ChuanShanjia--loadInterstitial--Error-1--null serverExtras");
                // Unlike the other failures, this one and the two codeid failures below call the
                // listener directly rather than posting through sHandler.
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);

            } else if (!serverExtras.containsKey("codeid")) {

                Log.e("LManager", "ChuanShanjia--loadInterstitial--Error-2--serverExtras not contain codeid");
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);

            } else{

                String codeID = serverExtras.get("codeid");
                if (codeID == null || codeID.length() ==0){

                    Log.e("LManager", "ChuanShanjia--loadInterstitial--Error-0 codeid is null");
                    customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);

                }
                else {

                    // Only the codeid comes from serverExtras, and every other slot setting is
                    // fixed for all requests.
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(codeID)
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(1080, 1920)
                            .setOrientation(1)
                            .build();
                    mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {

                            Log.e("LManager", "Chuanshanjia---loadInterstitial---onError---message:" +  message);
                            // Every SDK load error maps to NETWORK_NO_FILL, and the SDK's code and
                            // message only reach the log.
                            sendMoPubInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL, customEventInterstitialListener);
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                            // Loading and caching are separate callbacks. The ad is stored and its
                            // listener attached here, but MoPub is told the ad is loaded only in
                            // onFullScreenVideoCached.
                            tt = ttFullScreenVideoAd;
                            tt.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    // Each forwarded event is posted to the main looper, so the
                                    // MoPub listener runs on the main thread whatever thread the
                                    // SDK calls from.
                                    sHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (customEventInterstitialListener != null) {
                                                        customEventInterstitialListener.onInterstitialShown();

                                                    }
                                                }
                                            });

                                }

                                @Override
                                public void onAdVideoBarClick() {

                                    sHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (customEventInterstitialListener != null) {
                                                        customEventInterstitialListener.onInterstitialClicked();

                                                    }
                                                }
                                            });

                                }

                                @Override
                                public void onAdClose() {
                                    Log.e("LManager", "loadInterstitial---onAdClose");

                                    sHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (customEventInterstitialListener != null) {
                                                        customEventInterstitialListener.onInterstitialDismissed();

                                                    }
                                                }
                                            });

                                }

                                // Completion and skip are not forwarded, so MoPub learns the ad
                                // has ended only through onAdClose.
                                @Override
                                public void onVideoComplete() {
                                    Log.e("LManager", "loadInterstitial---onVideoComplete");
                                }

                                @Override
                                public void onSkippedVideo() {

                                }
                            });


                        }

                        @Override
                        public void onFullScreenVideoCached() {
                            // This is called directly rather than posted through sHandler, so it
                            // runs on whichever thread the SDK uses for this callback.
                            customEventInterstitialListener.onInterstitialLoaded();
                        }
                    });

                }

            }
        }

    }

    /**
     * Any exception here goes through sendMoPubInterstitialFailed with NO_FILL, including the one
     * thrown when no ad has loaded and tt is null. That helper logs it with the LOAD_FAILED event,
     * like the load failures.
     */
    @Override
    protected void showInterstitial() {
        try{
            tt.showFullScreenVideoAd((Activity)context);
        }
        catch (Exception e) {
            sendMoPubInterstitialFailed(MoPubErrorCode.NO_FILL, instanceCustomEventInterstitialListener);
        }

    }

    @Override
    protected void onInvalidate() {
        Log.e("LManager", "loadInterstitial---onInvalidate");
        // Only the ad reference is dropped; the context, the listener and the shared handler are
        // kept.
        tt = null;
    }

    /**
     * Posts the failure to sHandler, so an earlier loadInterstitial must have created the handler.
     * With a null listener the callback is skipped, but the failure is still logged.
     */
    private void sendMoPubInterstitialFailed(final MoPubErrorCode errorCode, final CustomEventInterstitialListener mMoPubListener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED,
                        errorCode.getIntCode(), errorCode);
                if (mMoPubListener != null) {
                    mMoPubListener.onInterstitialFailed(errorCode);
                }
            }
        });
    }
}
