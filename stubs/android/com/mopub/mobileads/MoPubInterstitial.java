// Stand-in for the MoPub SDK's interstitial as modified for this project (not served anywhere).
// An inside object (setInsideObject(true), made by JDInterstitalManager for one ad unit) loads its
// ad unit's waterfall and shows it for the game entry set on it; a game-entry object (made by
// BraneLinInterstitial) answers from JDAdMasterManager's queue and shows through ShowInterstitial.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.LManager;
import com.mopub.network.AdResponse;

import java.util.HashMap;

public class MoPubInterstitial {
    public static InterstitialAdListener mGameListener;
    public final MoPubInterstitialView mInterstitialView;
    private final Activity mActivity;
    private InterstitialAdListener mListener;
    private boolean insideObject;
    private String currentTryToShowGameEntry;
    private CustomEventInterstitial customEvent;
    private final AdWaterfall waterfall;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /**
     * Only holds the ad unit id here, unlike MoPub, where this class is a MoPubView subclass that
     * makes the ad request itself.
     */
    public static class MoPubInterstitialView {
        private final String adUnitId;

        MoPubInterstitialView(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getAdUnitId() {
            return adUnitId;
        }
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mInterstitialView = new MoPubInterstitialView(adUnitId);
        waterfall = new AdWaterfall(adUnitId, LManager.AD_TYPE_INSERT) {
            @Override
            void loadLineItem(AdResponse lineItem) throws Exception {
                final CustomEventInterstitial event = (CustomEventInterstitial) Class.forName(lineItem.getCustomEventClassName()).newInstance();
                customEvent = event;
                event.loadInterstitial(mActivity, new CustomEventInterstitial.CustomEventInterstitialListener() {
                    @Override
                    public void onInterstitialLoaded() {
                        if (event == customEvent) {
                            onLineItemLoaded();
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubErrorCode errorCode) {
                        if (event == customEvent) {
                            onLineItemFailed(errorCode);
                        }
                    }

                    @Override
                    public void onInterstitialShown() {
                        LManager.MopubStartPlayAd(LManager.AD_TYPE_INSERT, adUnitId, currentTryToShowGameEntry, current);
                        if (mListener != null) {
                            mListener.onInterstitialShown(MoPubInterstitial.this);
                        }
                    }

                    @Override
                    public void onInterstitialClicked() {
                        LManager.MopubClickAd(LManager.AD_TYPE_INSERT, adUnitId, currentTryToShowGameEntry, current);
                        if (mListener != null) {
                            mListener.onInterstitialClicked(MoPubInterstitial.this);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed() {
                        LManager.MopubClosePlayAd(LManager.AD_TYPE_INSERT, adUnitId, currentTryToShowGameEntry, current);
                        if (mListener != null) {
                            mListener.onInterstitialDismissed(MoPubInterstitial.this);
                        }
                    }
                }, new HashMap<String, Object>(), lineItem.getServerExtras());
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
                if (mListener != null) {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }

            @Override
            void onFailed(MoPubErrorCode errorCode) {
                if (mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
                }
            }
        };
    }

    public static void setGameInterstitialListener(InterstitialAdListener listener) {
        mGameListener = listener;
    }

    public static boolean hasInterstitial(String gameEntry) {
        return JDAdMasterManager.getSuitableToReturn(gameEntry, LManager.AD_TYPE_INSERT) != null;
    }

    public static boolean ShowInterstitial(String gameEntry) {
        return JDInterstitalManager.showTargetAdunit(gameEntry, JDAdMasterManager.getSuitableToReturn(gameEntry, LManager.AD_TYPE_INSERT));
    }

    public void setInsideObject(boolean insideObject) {
        this.insideObject = insideObject;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
        JDInterstitalManager.CacheListenerToMap(mInterstitialView.getAdUnitId(), listener);
    }

    public void setInterstitialAdListenerButNotCacheToMap(InterstitialAdListener listener) {
        mListener = listener;
    }

    public String getCurrentTryToShowGameEntry() {
        return currentTryToShowGameEntry;
    }

    public void setCurrentTryToShowGameEntry(String gameEntry) {
        currentTryToShowGameEntry = gameEntry;
    }

    public void loadInManager() {
        waterfall.load();
    }

    public boolean showInManager() {
        if (!waterfall.loaded || customEvent == null) {
            return false;
        }
        customEvent.showInterstitial();
        return true;
    }

    /**
     * An inside object loads its ad unit; a game-entry object answers at once whether the queue
     * holds a ready interstitial for its entry.
     */
    public void load() {
        if (insideObject) {
            loadInManager();
        } else if (mListener != null) {
            if (isReady()) {
                mListener.onInterstitialLoaded(this);
            } else {
                mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        }
    }

    public boolean isReady() {
        return hasInterstitial(mInterstitialView.getAdUnitId());
    }

    public boolean show() {
        return ShowInterstitial(mInterstitialView.getAdUnitId());
    }

    /**
     * Unlike MoPub's destroy, this leaves any loaded custom event without invalidation; it only
     * drops the listener and its cached map entry.
     */
    public void destroy() {
        JDInterstitalManager.cacheListenerMap.remove(mInterstitialView.getAdUnitId());
        mListener = null;
    }
}
