// Stand-in for the Pangle ad SDK (not served anywhere): loads ads on the main looper. Every load
// fills once the SDK is initialised and the code id is not blank.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdNative {
    static final int ERROR_NOT_INITIALISED = 1;
    static final int ERROR_NO_CODE_ID = 2;
    private static final String[] ERROR_MESSAGES = {"", "sdk not initialised", "code id is blank"};

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int error = errorCode(slot);
                if (error != 0) {
                    listener.onError(error, ERROR_MESSAGES[error]);
                } else {
                    Log.i("TTAdSdk", "full screen video loaded: " + slot.codeId);
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int error = errorCode(slot);
                if (error != 0) {
                    listener.onError(error, ERROR_MESSAGES[error]);
                } else {
                    Log.i("TTAdSdk", "reward video loaded: " + slot.codeId);
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                }
            }
        });
    }

    /**
     * 0 when the slot can be filled, else the error code.
     */
    private static int errorCode(AdSlot slot) {
        if (!TTAdSdk.initialised) {
            return ERROR_NOT_INITIALISED;
        }
        // Only the init flag and a blank code id are checked here, so every other load fills; the
        // live Pangle SDK can also fail a load on network errors or when no ad is available.
        return slot.codeId == null || slot.codeId.trim().length() == 0 ? ERROR_NO_CODE_ID : 0;
    }
}
