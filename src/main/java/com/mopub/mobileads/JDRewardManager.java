/*
 * Bridges rewarded-video events between the ad SDK and the game, translating ad unit IDs into game
 * entry names. setLoadVideoListener installs one internal listener on MoPubRewardedVideoManager.
 * Each of that listener's callbacks looks up the entry for the ad unit through JDAdMasterManager
 * and forwards it to the listener stored by setGameVideoListener, so both must be called before
 * events can reach the game. loadRewardedVideo loads nothing itself but answers the game at once
 * from JDAdMasterManager's choice of an ad unit, while ManagerLoadRewardedVideo performs the SDK
 * load by ad unit ID. The temporary unit-to-entry mapping is removed when a video closes.
 */
package com.mopub.mobileads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.common.util.ReflectionTarget;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.LManager;

import java.util.HashSet;
import java.util.Set;

public class JDRewardManager {

    /**
     * Single static target for every forwarded callback; when it is null, each callback logs an
     * error and drops the event.
     */
    private static MoPubRewardedVideoListener gameRewardedVideoListener;

    public static void setGameVideoListener(MoPubRewardedVideoListener listener) {
        if(listener == null) {
            Log.e("LManager","setGameVideoListener null");
        } else {
            Log.i("LManager","setGameVideoListener not null");
        }
        // Stored even when null, so passing null turns forwarding off rather than being rejected.
        gameRewardedVideoListener = listener;
    }

    public static void setLoadVideoListener() {
        Log.i("LManager","setLoadVideoListener ");
        // The game learns load results from loadRewardedVideo, not from the two empty load methods
        // of this listener.
        MoPubRewardedVideoListener jdRewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                // Each callback is wrapped in try/catch, so an exception from the lookup or from
                // the game's listener is logged and swallowed rather than thrown back to the
                // caller of the callback.
                try {
                    Log.i("LManager","mopub onRewardedVideoStarted");
                    if(gameRewardedVideoListener != null) {
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        // When no entry is mapped for this ad unit, the game is still called with
                        // the null or empty value after logging; the playback-error, clicked and
                        // closed callbacks follow the same pattern.
                        if(gameEntry != null && gameEntry.length() > 0) {
                            gameRewardedVideoListener.onRewardedVideoStarted(gameEntry);
                        } else {
                            LManager.ilog("onRewardedVideoStarted---gameEntry is null" + gameEntry);
                            gameRewardedVideoListener.onRewardedVideoStarted(gameEntry);
                            LManager.ilog("onRewardedVideoStarted---finish");
                        }
                    } else {
                        LManager.elog("JDRewardManager---onRewardedVideoStarted---gameRewardedVideoListener is null");
                    }
                } catch (Exception e) {
                    LManager.elog("JDRewardManager---onRewardedVideoStarted---Error");
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                try {
                    LManager.ilog("listener---onRewardedVideoPlaybackError");
                    if(gameRewardedVideoListener != null) {
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        if(gameEntry != null && gameEntry.length() > 0) {
                            gameRewardedVideoListener.onRewardedVideoPlaybackError(gameEntry,errorCode);
                        } else {
                            LManager.ilog("onRewardedVideoPlaybackError---gameEntry is null" + gameEntry);
                            gameRewardedVideoListener.onRewardedVideoPlaybackError(gameEntry,errorCode);
                            LManager.ilog("onRewardedVideoPlaybackError---finish");
                        }
                    } else {
                        LManager.elog("JDRewardManager---onRewardedVideoPlaybackError---gameRewardedVideoListener is null");
                    }
                } catch (Exception e) {
                    LManager.elog("JDRewardManager---onRewardedVideoPlaybackError---Error");
                }
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                try {
                    LManager.ilog("listener---onRewardedVideoClicked");
                    if(gameRewardedVideoListener != null) {
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        if(gameEntry != null && gameEntry.length() > 0) {
                            gameRewardedVideoListener.onRewardedVideoClicked(gameEntry);
                        } else {
                            LManager.ilog("onRewardedVideoClicked---gameEntry is null" + gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClicked(gameEntry);
                            LManager.ilog("onRewardedVideoClicked---finish");
                        }
                    } else {
                        LManager.elog("JDRewardManager---onRewardedVideoClicked---gameRewardedVideoListener is null");
                    }
                } catch (Exception e) {
                    LManager.elog("JDRewardManager---onRewardedVideoClicked---Error");
                }
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                try {
                    LManager.ilog("listener---onRewardedVideoClosed");
                    if(gameRewardedVideoListener != null) {
                        String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                        if(gameEntry != null && gameEntry.length() > 0) {
                            LManager.ilog("before callbace onRewardedVideoClosed---gameEntry:"+gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClosed(gameEntry);
                            LManager.ilog("after callback onRewardedVideoClosed---gameEntry:"+gameEntry);
                        } else {
                            LManager.ilog("onRewardedVideoClosed---gameEntry is null" + gameEntry);
                            gameRewardedVideoListener.onRewardedVideoClosed(gameEntry);
                            LManager.ilog("onRewardedVideoClosed---finish");
                        }
                    } else {
                        LManager.elog("JDRewardManager---onRewardedVideoClosed---gameRewardedVideoListener is null");
                    }
                    // Removing the mapping after forwarding means later callbacks for this ad unit
                    // find no entry; it is repeated in the catch block so a failure in the game's
                    // listener still clears the mapping.
                    JDAdMasterManager.RemoveTemReference(adUnitId);
                } catch (Exception e) {
                    LManager.elog("JDRewardManager---onRewardedVideoClosed---Error");
                    JDAdMasterManager.RemoveTemReference(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                try {
                    LManager.elog("JDRewardManager---onRewardedVideoCompleted");
                    if(gameRewardedVideoListener != null) {
                        // Converts the SDK's set of ad unit IDs into a set of game entries; IDs
                        // with no mapping are dropped and duplicates collapse, so two units mapped
                        // to the same entry yield one element.
                        Set<String> gameUnitSet = new HashSet<>();
                        for (String adUnitId : adUnitIds) {
                            // The lookup needs the mapping still present; because
                            // onRewardedVideoClosed removes it, an ad unit is found here only if
                            // completion is reported before that unit's close.
                            String gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
                            if(gameEntry != null && gameEntry.length() > 0) {
                                gameUnitSet.add(gameEntry);
                            }
                        }
                        if(reward == null) {
                            LManager.elog("listener---onRewardedVideoCompleted---adUnitIds reward is null and new one");
                            // A missing reward is replaced by a success reward of amount 1, so the
                            // game listener always receives a non-null reward.
                            reward = MoPubReward.success("TEST",1);
                        }
                        // An empty set is only logged; the game listener is still called with it.
                        if(gameUnitSet.size() == 0) {
                            LManager.elog("listener---onRewardedVideoCompleted---gameEntry set is null");
                        }
                        LManager.ilog("onRewardedVideoCompleted---gameUnitSet:"+gameUnitSet.toString());
                        gameRewardedVideoListener.onRewardedVideoCompleted(gameUnitSet,reward);
                        LManager.ilog("onRewardedVideoCompleted---call back to game success");
                    } else {
                        LManager.elog("JDRewardManager---onRewardedVideoCompleted---gameRewardedVideoListener is null");
                    }
                } catch (Exception e) {
                    LManager.elog("JDRewardManager---onRewardedVideoCompleted---Error");
                }
            }
        };
        // Passes the new instance to the manager, so calling this method again hands over a fresh
        // listener with identical behaviour.
        MoPubRewardedVideoManager.setVideoListener(jdRewardedVideoListener);
    }

    public static void loadRewardedVideo(@Nullable String entryName, @Nullable MoPubRewardedVideoManager.RequestParameters requestParameters, @Nullable MediationSettings... mediationSettings) {
        //here get a suitable adunitID
        String callBackAdUnit = JDAdMasterManager.getSuitableToReturn(entryName,"reward");
        // Without a game listener the lookup still runs, but the outcome is only reported as a
        // logged error.
        if(gameRewardedVideoListener != null) {
            if (callBackAdUnit != null && callBackAdUnit.length() > 0) {
                gameRewardedVideoListener.onRewardedVideoLoadSuccess(entryName);
            } else {//need to callback fail
                gameRewardedVideoListener.onRewardedVideoLoadFailure(entryName, MoPubErrorCode.NO_FILL);
            }
        } else {
            LManager.elog("loadRewardedVideo---gameRewardedVideoListener is null");
        }
    }

    //to load a real reward video
    @ReflectionTarget
    public static void ManagerLoadRewardedVideo(String adUnitId) {
        // Loads by raw ad unit ID with no request parameters and a single MediationSettings
        // instance whose only override defers to the default hashCode; events from this load
        // arrive through the listener installed by setLoadVideoListener.
        MoPubRewardedVideoManager.loadVideo(adUnitId, null,
                new MediationSettings() {
                    @Override
                    public int hashCode() {
                        return super.hashCode();
                    }
                });
    }
}
