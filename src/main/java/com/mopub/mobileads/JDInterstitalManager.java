/*
 * Keeps one interstitial object per ad unit ID in a static cache, loads it on request and later
 * shows it on behalf of a named game entry. Every cached interstitial gets the same shared
 * listener. That listener ignores load results and forwards shown, clicked and dismissed events
 * both to the global game listener on MoPubInterstitial and to a keyed listener in
 * cacheListenerMap. LoadInterstitial must run for an ad unit before showTargetAdunit can succeed.
 * showTargetAdunit records the game entry that the shared listener later reads back to route those
 * callbacks.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.util.ReflectionTarget;
import com.mopub.jlog.LManager;

import java.util.HashMap;

public class JDInterstitalManager {
    //to manage the load listener and the show callback listener
    private static MoPubInterstitial.InterstitialAdListener mainListener = getListener();

    private static HashMap<String,MoPubInterstitial> cacheGameMoPubInterstitial = new HashMap<String,MoPubInterstitial>();

    /**
     * Public and reassignable, which is why LoadInterstitial and showTargetAdunit check it for
     * null before use; keyed by ad unit ID.
     */
    public static HashMap<String,MoPubInterstitial> cacheMap = new HashMap<>();

    /**
     * Looked up by the game entry string that showTargetAdunit stored on the interstitial, while
     * CacheListenerToMap stores under whatever key is passed as its first argument; a listener
     * here fires only when those two strings match.
     */
    public static HashMap<String,MoPubInterstitial.InterstitialAdListener> cacheListenerMap = new HashMap<>();

    //set final listeners for every interstitial
    private static MoPubInterstitial.InterstitialAdListener getListener() {
        return new MoPubInterstitial.InterstitialAdListener() {
            //load success is not forwarded from here
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            //load failure is not forwarded from here
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            }

            //to tell the user the interstitial has been shown to user
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                // The entry read here is the one set by the latest showTargetAdunit call for this
                // object; if none was set or it is empty, neither listener is told and only an
                // error is logged, and the same holds for the clicked and dismissed callbacks.
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                if(gameEntry != null && gameEntry.length() > 0) {
                    if (MoPubInterstitial.mGameListener != null) {
                        MoPubInterstitial.mGameListener.onInterstitialShown(interstitial);
                    }
                    // The global game listener is called first, then the keyed listener, so both
                    // receive the same event.
                    if (cacheListenerMap.containsKey(gameEntry)) {
                        cacheListenerMap.get(gameEntry).onInterstitialShown(interstitial);
                    }
                } else {
                    LManager.elog("can't not fing onInterstitialShown null");
                }
            }

            //to tell the user the interstitial clicked
            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                if(gameEntry != null && gameEntry.length() > 0) {
                    if (MoPubInterstitial.mGameListener != null) {
                        MoPubInterstitial.mGameListener.onInterstitialClicked(interstitial);
                    }
                    if (cacheListenerMap.containsKey(gameEntry)) {
                        cacheListenerMap.get(gameEntry).onInterstitialClicked(interstitial);
                    }
                } else {
                    LManager.elog("can't not fing onInterstitialClicked null");
                }
            }

            //to tell the user the interstitial is closed by user
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                String gameEntry = interstitial.getCurrentTryToShowGameEntry();
                if(gameEntry != null && gameEntry.length() > 0) {
                    if (MoPubInterstitial.mGameListener != null) {
                        MoPubInterstitial.mGameListener.onInterstitialDismissed(interstitial);
                    }
                    if (cacheListenerMap.containsKey(gameEntry)) {
                        cacheListenerMap.get(gameEntry).onInterstitialDismissed(interstitial);
                    }
                } else {
                    LManager.elog("can't not fing onInterstitialDismissed null");
                }
            }
        };
    }

    /**
     * Can be called repeatedly for the same ad unit: only the first call creates and caches the
     * object, and every call starts a new load on it.
     */
    @ReflectionTarget
    public static void LoadInterstitial(String adunitID, Activity mActivity) {
        if(cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        MoPubInterstitial mMoPubInterstitial;
        // A cached object is reused, so the activity passed on later calls for the same ad unit is
        // ignored.
        if(cacheMap.containsKey(adunitID)) {
            mMoPubInterstitial = cacheMap.get(adunitID);
        } else {
            mMoPubInterstitial = new MoPubInterstitial(mActivity, adunitID);
            mMoPubInterstitial.setInsideObject(true);
            cacheMap.put(adunitID,mMoPubInterstitial);
        }
        // The shared listener is attached on every load, for new and cached objects alike, so
        // events from any cached interstitial go through the forwarding logic above.
        mMoPubInterstitial.setInterstitialAdListenerButNotCacheToMap(mainListener);
        mMoPubInterstitial.loadInManager();
    }

    /**
     * Returns true only when the ad unit is present in cacheMap with a non-null object and
     * showInManager reports success.
     */
    public static boolean showTargetAdunit(String gameEntry, String adunitID) {
        boolean result = false;
        LManager.elog("showTargetAdunit:gameEntry:"+gameEntry +"--adunitID:" + adunitID);
        //first ,check the parameter
        do {
            // The do/while(true) block runs once; each check breaks out with false, giving a
            // single return point.
            if (adunitID == null || adunitID.length() == 0) {
                result = false;
                break;
            }

            //then check the map
            if (cacheMap == null) {
                result = false;
                break;
            }
            if (!cacheMap.containsKey(adunitID)) {
                result = false;
                break;
            }

            //at last ,get the MoPubInterstitial
            MoPubInterstitial m = cacheMap.get(adunitID);
            if (m == null) {
                result = false;
                break;
            }
            //here set current game entity
            m.setCurrentTryToShowGameEntry(gameEntry);

            //here invoke to show the target ad unit interstitial
            result = m.showInManager();
            break;
        }while (true);
        return result;
    }


    public static void CacheListenerToMap(String adunitID, MoPubInterstitial.InterstitialAdListener listener) {
        if(cacheListenerMap == null) {
            cacheListenerMap = new HashMap<>();
        }
        // A null listener or empty key is ignored without logging; a second call with the same key
        // replaces the earlier listener.
        if(listener == null || adunitID == null || adunitID.length() == 0) return;
        cacheListenerMap.put(adunitID,listener);
    }
}
