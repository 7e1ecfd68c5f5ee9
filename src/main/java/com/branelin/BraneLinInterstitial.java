/*
 * Wraps one MoPubInterstitial per game entry: it forwards load, show, readiness and destroy calls,
 * and passes MoPub's interstitial callbacks on to a listener the caller supplies. The constructor
 * creates the MoPub object, so setLister can be called right after construction. Each callback
 * passed on carries the ad unit id read from the MoPub interstitial view, not the stored entry.
 * show and isReady also check the static BraneLinSDK.useUpltv switch, which
 * BraneLinSDK.initTargetSDK sets, and they return false while it is true.
 */
package com.branelin;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class BraneLinInterstitial {
    public static String TAG = "BraneLinInterstitial";
    private MoPubInterstitial mInterstitial;
    private String mEntry;
    private BraneLinInterstitialAdListener adListener;

    public BraneLinInterstitial(@NonNull Activity activity, @NonNull String gameEntry) {
        mEntry = gameEntry;
        mInterstitial = new MoPubInterstitial(activity, gameEntry);
    }

    /**
     * Every callback receives the ad unit id of the MoPub interstitial view as entry; a failure
     * also carries MoPub's integer error code and that code's string form.
     */
    public interface BraneLinInterstitialAdListener {
        void onInterstitialLoaded(String entry);

        void onInterstitialFailed(String entry, int errorCode, String errorMessage);

        void onInterstitialShown(String entry);

        void onInterstitialClicked(String entry);

        void onInterstitialDismissed(String entry);
    }

    public void load() {
        if (mInterstitial != null) {
            mInterstitial.load();
        }
    }

    public void showDebugView(Activity activity) {
    }

    /**
     * Stores the listener and registers one MoPub adapter. The adapter reads adListener again on
     * every event, so the listener given in the latest call gets each event. Any exception from
     * the listener or from the view lookup is caught and dropped inside each callback.
     */
    public void setLister(BraneLinInterstitialAdListener listener) {
        this.adListener = listener;
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialLoaded(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialFailed(interstitial.mInterstitialView.getAdUnitId(), errorCode.getIntCode(), errorCode.toString());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialShown(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialClicked(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                try {
                    if (adListener != null) {
                        adListener.onInterstitialDismissed(interstitial.mInterstitialView.getAdUnitId());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void destroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }

    /**
     * Always false while BraneLinSDK.useUpltv is set, whatever state MoPub is in.
     */
    public boolean isReady() {
        if (!BraneLinSDK.useUpltv && mInterstitial != null) {
            return mInterstitial.isReady();
        } else {
            return false;
        }
    }

    /**
     * Returns MoPub's show result, or returns false without trying to show while useUpltv is set.
     */
    public boolean show() {
        if (!BraneLinSDK.useUpltv && mInterstitial != null) {
            return mInterstitial.show();
        } else {
            return false;
        }
    }
}
