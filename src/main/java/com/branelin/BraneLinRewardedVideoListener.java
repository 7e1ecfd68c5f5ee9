package com.branelin;

/**
 * The game's rewarded video callbacks, set with BraneLinSDK.setRewardedVideoListener. Every
 * callback carries the game entry the video was asked for.
 */
public interface BraneLinRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String entry);

    void onRewardedVideoLoadFailure(String entry, int errorCode, String errorMessage);

    void onRewardedVideoStarted(String entry);

    void onRewardedVideoPlaybackError(String entry, int errorCode, String errorMessage);

    void onRewardedVideoClicked(String entry);

    void onRewardedVideoClosed(String entry);

    void onRewardedVideoCompleted(String entry);
}
