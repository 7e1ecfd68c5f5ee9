/*
 * Adapts the SDK's reward video to MoPub's rewarded-video flow and reports each outcome through
 * static MoPubRewardedVideoManager calls keyed by this class and instanceId. MoPub first calls
 * checkAndInitializeSdk, which starts the SDK through ChuanshanjiaAdapterConfiguration unless it
 * has already finished. It then calls loadWithSdkInitialized, which checks the codeid, stores the
 * Activity and codeid, and requests one reward video. hasVideo becomes true when the video is
 * cached and false on a later ad event or error, and hasVideoAvailable returns it.
 */
package com.bytedance;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

public class ChuanshanjiaRewardedVideo extends CustomEventRewardedVideo {
    /**
     * True only between onRewardVideoCached and the next load error or interaction callback. A
     * show does not clear it until the SDK reports onAdShow.
     */
    private boolean hasVideo = false;
    private static final String ADAPTER_NAME = ChuanshanjiaRewardedVideo.class.getSimpleName();
    private Activity mActivity = null;
    /**
     * mActivity is set before the request and this ad when onRewardVideoAdLoad fires. Neither is
     * cleared, since onInvalidate does nothing.
     */
    private TTRewardVideoAd mTTRewardVideoAd = null;
    /**
     * Holds the codeid of the latest accepted load and also serves as the MoPub ad network id.
     * Failures reported before a load is accepted carry the current value, which is empty on a
     * fresh instance and the previous codeid after that.
     */
    private String instanceId = "";

    @Override
    protected boolean hasVideoAvailable() {
        return hasVideo;
    }

    @Override
    protected void showVideo() {
        try{
            // If no ad has loaded, mTTRewardVideoAd is null and the call throws. The catch then
            // reports a playback error instead of letting the exception escape.
            mTTRewardVideoAd.showRewardVideoAd(mActivity);
        }
        catch (Exception e){
            Log.e("LManager", "ChuanshanjiaRewardedVideo--showVideo--Error");
            e.printStackTrace();
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(ChuanshanjiaRewardedVideo.class, instanceId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return instanceId;
    }

    /**
     * Nothing is released here, so mActivity and mTTRewardVideoAd stay referenced until a later
     * accepted load replaces them.
     */
    @Override
    protected void onInvalidate() {

    }

    /**
     * initChuanshanjiaSDK only posts the init to the main thread. The initSuccess value read right
     * after it is therefore true only if a posted init has already finished, and otherwise this
     * returns false. An exception reports a load failure under an empty id rather than instanceId.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                            @NonNull Map<String, Object> localExtras,
                                            @NonNull Map<String, String> serverExtras) throws Exception {
        boolean sdkInitialized = true;
        try {
            if (!ChuanshanjiaAdapterConfiguration.initSuccess) {
                ChuanshanjiaAdapterConfiguration.initChuanshanjiaSDK(launcherActivity, ChuanshanjiaAdapterConfiguration.AppID, ChuanshanjiaAdapterConfiguration.AppName);
                sdkInitialized = ChuanshanjiaAdapterConfiguration.initSuccess;
            }
        } catch (Exception e) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, e);
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ChuanshanjiaRewardedVideo.class, "",
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            sdkInitialized = false;
        }
        return sdkInitialized;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity,
                                          @NonNull Map<String, Object> localExtras,
                                          @NonNull Map<String, String> serverExtras) throws Exception {

        // The same three checks as the interstitial apply: a null or empty map, a missing codeid
        // key, and an empty codeid. Each fails with INTERNAL_ERROR under the not-yet-updated
        // instanceId, because instanceId changes only once the codeid passes.
        if (serverExtras == null || serverExtras.size() == 0) {
            Log.e("LManager", "ChuanShanjia--loadWithSdkInitialized--Error-1--null serverExtras");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ChuanshanjiaRewardedVideo.class, instanceId, MoPubErrorCode.INTERNAL_ERROR);

        } else if (!serverExtras.containsKey("codeid")) {

            Log.e("LManager", "ChuanShanjia--loadWithSdkInitialized--Error-2--serverExtras not contain codeid");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ChuanshanjiaRewardedVideo.class, instanceId, MoPubErrorCode.INTERNAL_ERROR);

        } else{
            String codeID = serverExtras.get("codeid");
            if (codeID == null || codeID.length() ==0){
                Log.e("LManager", "ChuanShanjia--loadWithSdkInitialized--Error-0 codeid is null");
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ChuanshanjiaRewardedVideo.class, instanceId, MoPubErrorCode.INTERNAL_ERROR);
            }
            else {
                mActivity = activity;
                instanceId = codeID;
                // The loader is built from the Activity given to this call, which is also the
                // Activity showVideo will use.
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                // One ad per request. The reward name and amount set here go to the SDK, while the
                // reward MoPub receives comes from the arguments of onRewardVerify.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeID)
                        .setAdCount(1)
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("金币")
                        .setRewardAmount(1)
                        .setOrientation(1)
                        .build();
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        hasVideo = false;
                        Log.e("LManager", "Chuanshanjia---loadVideo---ERROR:" + message);
                        // Load errors become NETWORK_NO_FILL; the SDK code is dropped and the
                        // message is only logged.
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ChuanshanjiaRewardedVideo.class, instanceId, MoPubErrorCode.NETWORK_NO_FILL);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        hasVideo = true;
                        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(ChuanshanjiaRewardedVideo.class, instanceId);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        // The ad is kept and its listeners are attached here, but MoPub hears of
                        // success only in onRewardVideoCached, which is also when hasVideo turns
                        // true.
                        mTTRewardVideoAd = ttRewardVideoAd;

                        mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                // Every interaction callback clears hasVideo, so an ad that has
                                // been shown or has failed is not offered again. onVideoComplete
                                // clears it without telling MoPub anything.
                                hasVideo = false;
                                MoPubRewardedVideoManager.onRewardedVideoStarted(ChuanshanjiaRewardedVideo.class, instanceId);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                hasVideo = false;
                                MoPubRewardedVideoManager.onRewardedVideoClicked(ChuanshanjiaRewardedVideo.class, instanceId);
                            }

                            @Override
                            public void onAdClose() {
                                hasVideo = false;
                                MoPubRewardedVideoManager.onRewardedVideoClosed(ChuanshanjiaRewardedVideo.class, instanceId);
                            }

                            @Override
                            public void onVideoComplete() {
                                hasVideo = false;
                            }

                            @Override
                            public void onVideoError() {
                                hasVideo = false;
                                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(ChuanshanjiaRewardedVideo.class, instanceId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                // hasVideo is cleared even when the reward is not verified.
                                hasVideo = false;
                                // Only a verified reward is reported, with the amount and name
                                // that the SDK gives.
                                if (rewardVerify) {
                                    MoPubRewardedVideoManager.onRewardedVideoCompleted(ChuanshanjiaRewardedVideo.class, instanceId, MoPubReward.success(rewardName, rewardAmount));
                                }
                            }
                        });

                        // Download events are received and ignored; this listener forwards nothing
                        // to MoPub.
                        mTTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });

                    }
                });
            }


        }

    }
}
