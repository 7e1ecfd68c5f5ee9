/*
 * A static facade that sets up analytics logging, picks an ad path from an A/B tag, and forwards
 * rewarded-video, interstitial and activity-lifecycle calls to MoPub. Setup runs from initSDK or
 * initAds through getAbSettingFromServer to initTargetSDK. initTargetSDK sets abTag and useUpltv,
 * and on the A path it starts the MoPub logger through initMopub, using the InjectCgi and PUID
 * that setUpParams stored. Show, availability and lifecycle calls do nothing, or return false,
 * while useUpltv is set. The listener setters register adapters that pass MoPub events on to the
 * game's listeners and swallow any exceptions.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.seldaria.jmdata.JMData;
import com.seldaria.jmdata.config.JMConfiguration;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.util.ReflectionTarget;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.LManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.branelin.base.id.Puid;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BraneLinSDK {

    /**
     * PUID and InjectCgi stay null until setUpParams fills them; initTargetSDK then reads them
     * when it calls initMopub.
     */
    public static String PUID;
    public static String InjectCgi;
    private static Thread mainThread;
    private static Handler mainHandler;
    public static Context sContext;
    /**
     * initTargetSDK sets this to true on both the tag path and the error path; nothing in this
     * class resets it.
     */
    public static boolean hasTagResult = false;
    public static String abTag = "";
    /**
     * Only gates the extra logging in showInterstitialAd and hasInterstitial; nothing in this
     * class assigns it.
     */
    public static boolean db;
    /**
     * initTargetSDK sets this to true only for tag "B". While it is true, the show, availability
     * and lifecycle methods here and in BraneLinInterstitial skip MoPub.
     */
    public static boolean useUpltv = false;

    static {
        // Capturing the main looper once lets isOnMainThread compare threads by identity, and lets
        // both runOnMainThread overloads post without being handed a Looper.
        Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(mainLooper);
    }

    private static Handler handler;

    public static boolean isOnMainThread() {
        return mainThread == Thread.currentThread();
    }

    /**
     * On the main thread the runnable runs inline and has finished before this returns; from any
     * other thread it is queued and runs later.
     */
    public static void runOnMainThread(Runnable r) {
        if (isOnMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Always posts, even when called from the main thread, so the runnable never runs inline.
     */
    public static void runOnMainThread(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void setUpParams(String cgi, String puid) {
        InjectCgi = cgi;
        PUID = puid;
    }

    public static boolean isHaiwai = true;
    public static String InterFaceSDKVersion = LManager.SdkVersion;

    /**
     * Analytics receives the id from Puid.getPuid, while the A/B step receives LManager.getPuid as
     * its channel id. The two ids come from separate lookups. CPACGI joins cpID and game with an
     * underscore; for example "12" and "run" give "12_run".
     */
    public static void initSDK(Context context, String cpID, String game) {
        String puid = Puid.getPuid(context);
        Log.e("LManager", "puid from com.seldaria.jmdata.id.Puid.getPuid:" + puid);
        initAdsLog(context, cpID, game, puid);
        Log.i("BraneLinSDK", "initSDK without puid--InterFaceSDKVersion:" + InterFaceSDKVersion);
        String channelID = LManager.getPuid(context);
        String CPACGI = cpID + "_" + game;
        getAbSettingFromServer(CPACGI, channelID, context);
    }

    /**
     * Injects the caller's channel id into LManager first. The same id then serves for analytics
     * and becomes the PUID that initMopub later receives.
     */
    public static void initSDK(Context context, String cpID, String game, String channelID) {
        LManager.injectPuid(channelID);
        Log.i("LManager", "initSDK with puid:" + channelID + "--InterFaceSDKVersion:" + InterFaceSDKVersion);
        initAdsLog(context, cpID, game, channelID);
        String CPACGI = cpID + "_" + game;
        getAbSettingFromServer(CPACGI, channelID, context);
    }

    /**
     * Stores the context in LManager and records the app version name, which is left unchanged if
     * the package lookup throws. It then starts JMData with a configuration keyed by cpID and game
     * and carrying channelID as PUID.
     */
    public static void initAdsLog(Context context, String cpID, String game, String channelID) {
        LManager.mContext = context;
        //获得版本号
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.
                    getPackageName(), 0);
            LManager.appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JMConfiguration mJMConfiguration = JMConfiguration.init(cpID, game);
        mJMConfiguration.setAnalyticsUploadHost("https://apigateway.example/prod/");
        mJMConfiguration.setPUID(channelID);
        Log.i("LManager", "JMData init start");
        JMData.init(context, mJMConfiguration);
        Log.i("LManager", "JMData init success");
    }

    /**
     * Unlike initSDK, this skips initAdsLog and routes events to the given listener through
     * LManager. cpACGI is passed through as the cgi exactly as given, not built from cpID and
     * game.
     */
    public static void initAds(Context context, String cpACGI, String channelID, LManager.AdsEventInterface listener) {
        LManager.injectPuid(channelID);
        try {
            LManager.sendEventBySDk = true;
            LManager.mAdsEventInterface = listener;
        } catch (Exception e) {
            Log.e("LManager", "Can't not init log");
            e.printStackTrace();
        }
        Log.i("LManager", "LightGameinitSDK with puid:" + channelID + "--InterFaceSDKVersion:" + InterFaceSDKVersion);
        getAbSettingFromServer(cpACGI, channelID, context);
    }

    /**
     * This is the MoPub start step that initTargetSDK uses for tag "A" and on the error path.
     */
    public static void initMopub(Context context, String baseCGI, String channelID) {
        LManager.setUpLogger(context, channelID, baseCGI);
    }

    public static String upltvShowingEntry = "";

    /**
     * Returns upltvShowingEntry, or the literal "unkonw" when that value is null or empty. Nothing
     * in this class assigns the field, so it stays "" unless it is set from outside.
     */
    public static String getUPltvGameEntry() {
        if (upltvShowingEntry != null && upltvShowingEntry.length() != 0) {
            return upltvShowingEntry;
        } else {
            return "unkonw";
        }
    }

    public static void initUPltv(Context context) {
    }


    /**
     * Only overwrites JDAdMasterManager.DEFAULT_SERVER_STRING; this class never reads the value
     * back.
     */
    public static void RP(String ServerString) {
        JDAdMasterManager.DEFAULT_SERVER_STRING = ServerString;
    }

    public static void DB() {
        JDAdMasterManager.isDebug = true;
    }

    public static void PL() {
        JDAdMasterManager.printLoadStatus = true;
    }

    /**
     * A null or empty id only logs an error and leaves LManager.currentUid unchanged.
     */
    public static void setUserID(String uid) {
        if (uid != null && uid.length() > 0) {
            Log.i("LManager", "set uid:" + uid);
            LManager.currentUid = uid;
        } else
            Log.e("LManager", "setUserID params is null");
    }


    public interface OnGetAbTagListener {
        void getAbTag(String tag);
    }

    /**
     * onSoomlaInitSuccess sets this when no tag is known yet, and initTargetSDK calls it once a
     * tag is chosen. Only one listener is held, so a later assignment replaces an earlier one.
     */
    public static OnGetAbTagListener mOnGetAbTagListener = null;

    /**
     * Null or empty gives "isNull", "A" gives "branelin" and "B" gives "upltv". Any other value is
     * returned unchanged, so "C" gives "C".
     */
    public static String getABMedia(String tag) {
        String tagMedia;
        if (tag == null || tag.length() == 0) {
            tagMedia = "isNull";
        } else if (tag.equals("A")) {
            tagMedia = "branelin";
        } else if (tag.equals("B")) {
            tagMedia = "upltv";
        } else {
            tagMedia = tag;
        }
        return tagMedia;
    }

    /**
     * for reflection
     */
    @ReflectionTarget
    public static void onSoomlaInitSuccess() {
        // Works in either order. If initTargetSDK has already set abTag, the tag goes to Soomla at
        // once; otherwise a listener is left for initTargetSDK to call. That listener reads the
        // static abTag rather than its parameter, and both hold the same value because
        // initTargetSDK assigns abTag before it notifies.
        try {
            if (abTag != null && abTag.length() > 0) {
                setSoomlaTag(getABMedia(abTag));
            } else {
                mOnGetAbTagListener = new OnGetAbTagListener() {
                    @Override
                    public void getAbTag(String tag) {
                        setSoomlaTag(getABMedia(abTag));
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setUserID, this passes uid straight to LManager.setUserId without a null or empty
     * check.
     */
    public static void setUserId(String uid) {
        LManager.setUserId(uid);
    }

    public static void loadRewardedVideo(String entry) {
        // This load is issued even while useUpltv is set; only the has and show calls check that
        // flag.
        MoPubRewardedVideoManager.RequestParameters mediationSettings = new MoPubRewardedVideoManager.RequestParameters("", "", null, "sample_app_customer_id");
        MoPubRewardedVideos.loadRewardedVideo(entry, mediationSettings);
    }

    /**
     * Returns false while useUpltv is set, and also when the MoPub query throws.
     */
    public static boolean hasRewardedVideo(String entry) {
        boolean result = false;
        if (useUpltv) {
            result = false;
        } else {
            try {
                result = MoPubRewardedVideos.hasRewardedVideo(entry);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * useUpltv is checked when the runnable runs, not when this method is called. When called off
     * the main thread, a flag change in between decides whether the show happens.
     */
    public static void showVideoAd(final String entry) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!useUpltv) {
                    MoPubRewardedVideos.showRewardedVideo(entry);
                }
            }
        });
    }

    /**
     * Uses the same main-thread hand-off as showVideoAd, with useUpltv checked at run time before
     * the entry goes to MoPubInterstitial.ShowInterstitial.
     */
    public static void showInterstitialAd(final String entry) {
        if (db) {
            Log.i("LManager", "game call showInterstitialAd entry:" + entry);
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!useUpltv) {
                    MoPubInterstitial.ShowInterstitial(entry);
                }
            }
        });
    }

    /**
     * Returns false while useUpltv is set, and also when the MoPub lookup throws. The result is
     * logged only when db is true.
     */
    public static boolean hasInterstitial(String entry) {
        if (db) {
            Log.i("LManager", "game call hasInterstitial:" + entry);
        }
        boolean result = false;
        if (useUpltv) {
            result = false;
        } else {
            try {
                result = MoPubInterstitial.hasInterstitial(entry);
            } catch (Exception e) {
            }
            if (db) {
                Log.i("LManager", "game call hasInterstitial entry:" + entry + "--result:" + result);
            }
        }
        return result;
    }

    public static HashMap<String, MoPubInterstitial> mapInterstitial = new HashMap<>();

    private static BraneLinRewardedVideoListener mBraneLinRewardedVideoListener = null;

    private static BraneLinInterstitial.BraneLinInterstitialAdListener mBraneLinInterstitialAdListener = null;

    /**
     * Registers a single game-level adapter with MoPubInterstitial. Unlike BraneLinInterstitial,
     * each callback reports getCurrentTryToShowGameEntry instead of an ad unit id. Exceptions from
     * the listener are caught and dropped.
     */
    public static void setInterstitialListener(BraneLinInterstitial.BraneLinInterstitialAdListener listener) {
        mBraneLinInterstitialAdListener = listener;
        MoPubInterstitial.setGameInterstitialListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null) {
                        mBraneLinInterstitialAdListener.onInterstitialLoaded(interstitial.getCurrentTryToShowGameEntry());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                try {
                    if (mBraneLinInterstitialAdListener != null) {
                        mBraneLinInterstitialAdListener.onInterstitialFailed(interstitial.getCurrentTryToShowGameEntry(), errorCode.getIntCode(), errorCode.toString());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null) {
                        mBraneLinInterstitialAdListener.onInterstitialShown(interstitial.getCurrentTryToShowGameEntry());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null) {
                        mBraneLinInterstitialAdListener.onInterstitialClicked(interstitial.getCurrentTryToShowGameEntry());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                try {
                    if (mBraneLinInterstitialAdListener != null) {
                        mBraneLinInterstitialAdListener.onInterstitialDismissed(interstitial.getCurrentTryToShowGameEntry());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Replaces the stored listener and registers the adapter again. The adapter reads the static
     * field on each event, so the latest listener receives it.
     */
    public static void setRewardedVideoListener(BraneLinRewardedVideoListener rewardedVideoListener) {
        mBraneLinRewardedVideoListener = rewardedVideoListener;
        MoPubRewardedVideos.setGameRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String entry) {
                try {
                    if (mBraneLinRewardedVideoListener != null) {
                        mBraneLinRewardedVideoListener.onRewardedVideoLoadSuccess(entry);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String entry, @NonNull MoPubErrorCode errorCode) {
                try {
                    if (mBraneLinRewardedVideoListener != null) {
                        mBraneLinRewardedVideoListener.onRewardedVideoLoadFailure(entry, errorCode.getIntCode(), errorCode.toString());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String entry) {
                try {
                    if (mBraneLinRewardedVideoListener != null) {
                        mBraneLinRewardedVideoListener.onRewardedVideoStarted(entry);
                    } else {
                        Log.e("LManager", "onRewardedVideoStarted--Error lis null");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String entry, @NonNull MoPubErrorCode errorCode) {
                try {
                    if (mBraneLinRewardedVideoListener != null) {
                        mBraneLinRewardedVideoListener.onRewardedVideoPlaybackError(entry, errorCode.getIntCode(), errorCode.toString());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String entry) {
                try {
                    if (mBraneLinRewardedVideoListener != null) {
                        mBraneLinRewardedVideoListener.onRewardedVideoClicked(entry);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String entry) {
                try {
                    if (mBraneLinRewardedVideoListener != null) {
                        mBraneLinRewardedVideoListener.onRewardedVideoClosed(entry);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> entry, @NonNull MoPubReward reward) {
                try {
                    if (mBraneLinRewardedVideoListener != null) {
                        // MoPub reports completion for a set of entries, and each entry gets its
                        // own callback inside its own try, so one call that throws does not stop
                        // the rest. An empty set produces no callback.
                        Iterator<String> iterator = entry.iterator();
                        while (iterator.hasNext()) {
                            try {
                                mBraneLinRewardedVideoListener.onRewardedVideoCompleted(iterator.next());
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void showUpltvDebugView(Context context) {
    }

    /**
     * This and the four lifecycle methods below pass the activity to MoPub only while useUpltv is
     * false.
     */
    public static void onPause(@NonNull Activity activity) {
        if (!useUpltv) {
            MoPub.onPause(activity);
        }
    }

    public static void onStart(@NonNull Activity activity) {
        if (!useUpltv) {
            MoPub.onStart(activity);
        }
    }

    public static void onStop(@NonNull Activity activity) {
        if (!useUpltv) {
            MoPub.onStop(activity);
        }
    }

    public static void onResume(@NonNull Activity activity) {
        if (!useUpltv) {
            MoPub.onResume(activity);
        }
    }

    public static void onDestroy(@NonNull Activity activity) {
        if (!useUpltv) {
            MoPub.onDestroy(activity);
        }
    }


    private static void getAbSettingFromServer(String cpACGI, String channelID, Context context) {
        // The context and the cgi/channel pair are stored first because initTargetSDK reads
        // InjectCgi and PUID for initMopub. Any exception falls through to initTargetSDK's error
        // path, which also chooses MoPub.
        try {
            BraneLinSDK.sContext = context;
            setUpParams(cpACGI, channelID);
            // the A/B tag is fixed to "A" instead of being requested
            initTargetSDK(context, false, "A");
        } catch (Exception e) {
            initTargetSDK(context, true, "JDAdMasterManager----getAbSettingFromServer---ERROR--1");
        }
    }

    public static void setSoomlaTag(String tag) {
        // Calls SoomlaTraceback.getInstance().addTags through reflection, so there is no
        // compile-time dependency on Soomla. If the class or either method is missing, the
        // exception is logged and nothing else happens. The tag is wrapped in a one-element list.
        try {
            List<String> tags = new ArrayList<>();
            tags.add(tag);
            Class mSoomlaTraceback = Class.forName("com.soomla.traceback.SoomlaTraceback");
            Method getInstance = mSoomlaTraceback.getMethod("getInstance");
            Method addTags = mSoomlaTraceback.getMethod("addTags", List.class);
            Object instance = getInstance.invoke(mSoomlaTraceback);
            addTags.invoke(instance, tags);
            Log.i("LManager", "setSoomlaTag--finish:" + tag);
        } catch (Exception e) {
            Log.e("LManager", "setSoomlaTag--Error:" + e.getMessage());
        }
    }

    /**
     * hasTagResult is set first. Tag "B" sets useUpltv to true, sets abTag to "B" and calls
     * initUPltv. Tag "A", any other tag such as "X", and the error path all clear useUpltv, set
     * abTag to "A" and call initMopub with the stored InjectCgi and PUID. The tag listener is
     * notified last, so it sees the final abTag.
     */
    public static void initTargetSDK(Context context, boolean isError, String msg) {
        hasTagResult = true;
        if (isError) {
            Log.e("LManager", "Init msg:" + msg);
            BraneLinSDK.useUpltv = false;
            abTag = "A";
            initMopub(context, BraneLinSDK.InjectCgi, BraneLinSDK.PUID);
        } else {
            Log.i("LManager", "tag is:" + msg);
            if (msg.equals("B")) {
                BraneLinSDK.useUpltv = true;
                abTag = "B";
                initUPltv(context);
            } else {
                abTag = "A";
                BraneLinSDK.useUpltv = false;
                initMopub(context, BraneLinSDK.InjectCgi, BraneLinSDK.PUID);
            }
        }
        try {
            if (mOnGetAbTagListener != null) {
                mOnGetAbTagListener.getAbTag(abTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
