// Stand-in for the MoPub SDK's rewarded video facade as modified for this project (not served
// anywhere): the game asks by game entry, and the queue of JDAdMasterManager picks the ad unit.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.LManager;

public class MoPubRewardedVideos {
    public static void loadRewardedVideo(String gameEntry, MoPubRewardedVideoManager.RequestParameters requestParameters,
                                         MediationSettings... mediationSettings) {
        JDRewardManager.loadRewardedVideo(gameEntry, requestParameters, mediationSettings);
    }

    public static boolean hasRewardedVideo(String gameEntry) {
        String adUnitId = JDAdMasterManager.getSuitableToReturn(gameEntry, LManager.AD_TYPE_VIDEO);
        return adUnitId != null && MoPubRewardedVideoManager.hasVideo(adUnitId);
    }

    public static void showRewardedVideo(String gameEntry) {
        String adUnitId = JDAdMasterManager.getSuitableToReturn(gameEntry, LManager.AD_TYPE_VIDEO);
        if (adUnitId != null) {
            MoPubRewardedVideoManager.showVideo(adUnitId);
        }
    }

    public static void setGameRewardedVideoListener(MoPubRewardedVideoListener listener) {
        JDRewardManager.setGameVideoListener(listener);
    }
}
