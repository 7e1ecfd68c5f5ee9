// Stand-in for the MoPub SDK's rewarded video manager as modified for this project (not served
// anywhere). It loads each ad unit's waterfall with the Activity kept by MoPub.initializeSdk, and
// maps the adapters' reports (custom event class + network id) back to the ad unit, telling
// LManager before the listener set with setVideoListener.
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.JDAdStatus;
import com.mopub.jlog.LManager;
import com.mopub.network.AdResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoPubRewardedVideoManager {
    private static MoPubRewardedVideoListener sVideoListener;
    private static final Map<String, RewardedAd> sAds = new LinkedHashMap<>();

    /**
     * The stand-in's ad server takes no targeting, so nothing of these is kept.
     */
    public static class RequestParameters {
        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
        }
    }

    private static class RewardedAd extends AdWaterfall {
        CustomEventRewardedVideo customEvent;

        RewardedAd(String adUnitId) {
            super(adUnitId, LManager.AD_TYPE_VIDEO);
        }

        @Override
        void loadLineItem(AdResponse lineItem) throws Exception {
            final CustomEventRewardedVideo event = (CustomEventRewardedVideo) Class.forName(lineItem.getCustomEventClassName()).newInstance();
            customEvent = event;
            final Activity activity = MoPub.getActivity();
            final Map<String, Object> localExtras = new HashMap<>();
            final Map<String, String> serverExtras = lineItem.getServerExtras();
            if (event.checkAndInitializeSdk(activity, localExtras, serverExtras)) {
                event.loadWithSdkInitialized(activity, localExtras, serverExtras);
            } else {
                // runs after the SDK start that the adapter has posted
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (event == customEvent) {
                            try {
                                event.loadWithSdkInitialized(activity, localExtras, serverExtras);
                            } catch (Exception e) {
                                onLineItemFailed(MoPubErrorCode.INTERNAL_ERROR);
                            }
                        }
                    }
                });
            }
        }

        @Override
        void invalidate() {
            if (customEvent != null) {
                customEvent.onInvalidate();
                customEvent = null;
            }
        }

        @Override
        void onLoaded() {
            if (sVideoListener != null) {
                sVideoListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        }

        @Override
        void onFailed(MoPubErrorCode errorCode) {
            if (sVideoListener != null) {
                sVideoListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
            }
        }
    }

    public static void setVideoListener(MoPubRewardedVideoListener listener) {
        sVideoListener = listener;
    }

    /**
     * Unlike the MoPub SDK, which builds its ad request from the request parameters and applies
     * the mediation settings, this stub ignores both arguments. It also needs no separate init
     * call: the first load for an ad unit id creates that unit's entry.
     */
    public static void loadVideo(String adUnitId, RequestParameters requestParameters, MediationSettings... mediationSettings) {
        RewardedAd ad = sAds.get(adUnitId);
        if (ad == null) {
            ad = new RewardedAd(adUnitId);
            sAds.put(adUnitId, ad);
        }
        ad.load();
    }

    static boolean hasVideo(String adUnitId) {
        RewardedAd ad = sAds.get(adUnitId);
        return ad != null && ad.loaded && ad.customEvent != null && ad.customEvent.hasVideoAvailable();
    }

    static void showVideo(String adUnitId) {
        RewardedAd ad = sAds.get(adUnitId);
        if (ad != null && ad.customEvent != null) {
            ad.customEvent.showVideo();
        }
    }

    public static List<LifecycleListener> getLifecycleListeners() {
        List<LifecycleListener> listeners = new ArrayList<>();
        for (RewardedAd ad : sAds.values()) {
            if (ad.customEvent != null && ad.customEvent.getLifecycleListener() != null) {
                listeners.add(ad.customEvent.getLifecycleListener());
            }
        }
        return listeners;
    }

    private static RewardedAd find(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        for (RewardedAd ad : sAds.values()) {
            if (customEventClass.isInstance(ad.customEvent) && ad.customEvent.getAdNetworkId().equals(networkId)) {
                return ad;
            }
        }
        return null;
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        RewardedAd ad = find(customEventClass, networkId);
        if (ad != null) {
            ad.onLineItemLoaded();
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId, MoPubErrorCode errorCode) {
        RewardedAd ad = find(customEventClass, networkId);
        if (ad != null) {
            ad.onLineItemFailed(errorCode);
        }
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        RewardedAd ad = find(customEventClass, networkId);
        if (ad != null) {
            LManager.MopubStartPlayAd(LManager.AD_TYPE_VIDEO, ad.adUnitId, JDAdMasterManager.getEntryFromTemReferenceMap(ad.adUnitId), ad.current);
            if (sVideoListener != null) {
                sVideoListener.onRewardedVideoStarted(ad.adUnitId);
            }
        }
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        RewardedAd ad = find(customEventClass, networkId);
        if (ad != null) {
            LManager.MopubClickAd(LManager.AD_TYPE_VIDEO, ad.adUnitId, JDAdMasterManager.getEntryFromTemReferenceMap(ad.adUnitId), ad.current);
            if (sVideoListener != null) {
                sVideoListener.onRewardedVideoClicked(ad.adUnitId);
            }
        }
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId, MoPubErrorCode errorCode) {
        RewardedAd ad = find(customEventClass, networkId);
        if (ad != null) {
            JDAdMasterManager.ModifyAdsQueue(ad.adUnitId, JDAdStatus.AD_STATUS_PLAYBACK_ERROR, LManager.getPlacementId(ad.current));
            if (sVideoListener != null) {
                sVideoListener.onRewardedVideoPlaybackError(ad.adUnitId, errorCode);
            }
        }
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId) {
        RewardedAd ad = find(customEventClass, networkId);
        if (ad != null) {
            LManager.MopubClosePlayAd(LManager.AD_TYPE_VIDEO, ad.adUnitId, JDAdMasterManager.getEntryFromTemReferenceMap(ad.adUnitId), ad.current);
            if (sVideoListener != null) {
                sVideoListener.onRewardedVideoClosed(ad.adUnitId);
            }
        }
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass, String networkId, MoPubReward reward) {
        RewardedAd ad = find(customEventClass, networkId);
        if (ad != null) {
            LManager.MopubFinishPlayAd(LManager.AD_TYPE_VIDEO, ad.adUnitId, JDAdMasterManager.getEntryFromTemReferenceMap(ad.adUnitId), ad.current);
            if (sVideoListener != null) {
                sVideoListener.onRewardedVideoCompleted(Collections.singleton(ad.adUnitId), reward);
            }
        }
    }
}
