/*
 * Keeps a queue of configured ad units loaded and hands out the best ready one. init fetches the
 * JSON config on a new thread and caches it in SharedPreferences, or falls back to the cached
 * copy. Then, on the main thread, it builds the units (interstitial first, then rewarded) and
 * starts MoPub. Once MoPub finishes, refresh runs every DEFAULT_WAIT_LONT. Status changes come in
 * through ModifyAdsQueue. getSuitableToReturn picks a unit for a game entry and records the pair
 * in temReferenceMap, which the other lookups read and clear. All state is static and shared by
 * every caller.
 */
package com.mopub.jlog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ChuanshanjiaAdapterConfiguration;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.JDInterstitalManager;
import com.mopub.mobileads.JDRewardManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad-unit queue. init fetches the ad config, starts MoPub and keeps every configured ad unit
 * loaded; the game's show calls take the best ready unit of a type from here.
 */
public class JDAdMasterManager {
    private static final String TAG = "JDAdMasterManager";
    public static String DEFAULT_SERVER_STRING = "https://adconfig.example/prod/config";
    public static boolean isDebug = false;
    public static boolean printLoadStatus = false;
    public static String ruleName;
    public static String roadName;
    public static String adModelName;
    public static long FirstStartRefreshTs = 0;
    private static final String PREF = "jd_ad_config";
    private static final String KEY_CONFIG = "config";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Interstitial units first, then rewarded ones, each in the order of the config.
     */
    private static final List<JDAdAdunitMessage> adUnits = new ArrayList<>();
    /**
     * Ad unit -> the game entry it was last handed to.
     */
    private static final HashMap<String, String> temReferenceMap = new HashMap<>();
    private static Context mContext;
    private static final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * The config is fetched in the background; on failure the copy kept from the last success is
     * used. The queue and MoPub are then started on the main thread.
     */
    public static void init(final Context context) {
        mContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
                String config;
                try {
                    // String.valueOf turns a null cgi or puid into the text "null" rather than
                    // failing the request.
                    config = get(DEFAULT_SERVER_STRING + "?cgi=" + URLEncoder.encode(String.valueOf(LManager.cgi), "UTF-8")
                            + "&puid=" + URLEncoder.encode(String.valueOf(LManager.currentPuid), "UTF-8"));
                    // Parsing here only validates the body: a response that is not a JSON object
                    // throws into the catch, so it never overwrites the cached copy.
                    new JSONObject(config);
                    sp.edit().putString(KEY_CONFIG, config).commit();
                    LManager.MopubGetConfigSucc();
                } catch (Exception e) {
                    // Falls back to the last good config; the boolean reports whether such a copy
                    // existed.
                    config = sp.getString(KEY_CONFIG, null);
                    LManager.MopubGetConfigFailed(e.toString(), config != null);
                }
                // With neither a fresh nor a cached config, "{}" still lets start run, giving zero
                // units but an initialized MoPub.
                final String usedConfig = config == null ? "{}" : config;
                // start and everything after it run on the main looper, the same one refreshTask
                // and the reload posts use.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        start(context, usedConfig);
                    }
                });
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 becomes an exception, which sends init to the cached config.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream; the buffer is never empty, so a 0 cannot end the loop
        // early.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    private static void start(Context context, String config) {
        try {
            JSONObject json = new JSONObject(config);
            // The null fallback leaves these fields null when the config lacks the key.
            ruleName = json.optString("ruleName", null);
            roadName = json.optString("roadName", null);
            adModelName = json.optString("adModelName", null);
            // One waitTime from the config applies to every unit; it defaults to
            // DEFAULT_WAIT_LONT.
            long waitTime = json.optLong("waitTime", JDAdAdunitMessage.DEFAULT_WAIT_LONT);
            // Adding interstitials before rewarded units fixes the list order that
            // getSuitableToReturn scans; the index i counts within each type's array.
            addUnits(json.optJSONArray(LManager.AD_TYPE_INSERT), LManager.AD_TYPE_INSERT, waitTime);
            addUnits(json.optJSONArray(LManager.AD_TYPE_VIDEO), LManager.AD_TYPE_VIDEO, waitTime);
        } catch (Exception e) {
            Log.e(TAG, "bad ad config", e);
        }
        LManager.MopubInit();
        MoPub.initializeSdk(context, new SdkConfiguration.Builder()
                .withMediatedNetworkConfiguration(ChuanshanjiaAdapterConfiguration.class.getName(), new HashMap<String, String>())
                .build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                LManager.MopubInitSucc();
                // The rewarded listener is set before the first refresh, so the first loads
                // already report through it.
                JDRewardManager.setLoadVideoListener();
                refresh();
            }
        });
    }

    private static void addUnits(JSONArray units, String adType, long waitTime) throws Exception {
        // A missing array comes back from optJSONArray as null and adds no units.
        for (int i = 0; units != null && i < units.length(); i++) {
            adUnits.add(new JDAdAdunitMessage(units.getJSONObject(i), adType, i, waitTime, JDAdStatus.AD_STATUS_IDLE, 0));
        }
    }

    /**
     * Loads every unit that may be loaded now, and comes back every DEFAULT_WAIT_LONT.
     */
    private static void refresh() {
        // Set once, on the first refresh, and never reset.
        if (FirstStartRefreshTs == 0) {
            FirstStartRefreshTs = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        for (JDAdAdunitMessage unit : adUnits) {
            if (unit.canBeLoad(now)) {
                load(unit);
            }
        }
        checkBatchLoadFinish();
        // Removing before posting keeps at most one pending refreshTask, so an extra refresh call
        // reschedules the loop instead of starting a second one.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, JDAdAdunitMessage.DEFAULT_WAIT_LONT);
    }

    private static void load(JDAdAdunitMessage unit) {
        if (isDebug) {
            Log.i(TAG, "load " + unit.getAdtype() + " " + unit.getAdunitId());
        }
        if (LManager.AD_TYPE_INSERT.equals(unit.getAdtype())) {
            // Interstitial loads get the Activity when init was given one, and null otherwise.
            JDInterstitalManager.LoadInterstitial(unit.getAdunitId(), mContext instanceof Activity ? (Activity) mContext : null);
        } else {
            JDRewardManager.ManagerLoadRewardedVideo(unit.getAdunitId());
        }
    }

    /**
     * Reports the batch as finished when no unit is idle or loading. It runs after every refresh
     * and status change, so the report can repeat. With no units it fires at once.
     */
    private static void checkBatchLoadFinish() {
        for (JDAdAdunitMessage unit : adUnits) {
            if (unit.getStatus() == JDAdStatus.AD_STATUS_IDLE || unit.getStatus() == JDAdStatus.AD_STATUS_LOAD_ING) {
                return;
            }
        }
        LManager.MopubBatchLoadFinish();
    }

    /**
     * Linear scan returning the first unit with that id, or null.
     */
    private static JDAdAdunitMessage find(String adUnit) {
        for (JDAdAdunitMessage unit : adUnits) {
            if (unit.getAdunitId().equals(adUnit)) {
                return unit;
            }
        }
        return null;
    }

    public static void ModifyAdsQueue(String adUnit, JDAdStatus status, String placementId) {
        final JDAdAdunitMessage unit = find(adUnit);
        // Updates for ids not in the config are ignored.
        if (unit == null) {
            if (isDebug) {
                Log.i(TAG, "ModifyAdsQueue: unknown ad unit " + adUnit);
            }
            return;
        }
        unit.setStatus(status);
        // A null or empty placement keeps the unit's previous placement id.
        if (placementId != null && placementId.length() > 0) {
            unit.setCurrentPlaceMentID(placementId);
        }
        final long now = System.currentTimeMillis();
        unit.setLastModifyTime(now);
        // For example, with waitTime 30000 a failure at time t pushes the next allowed load to t +
        // 30000.
        if (status == JDAdStatus.AD_STATUS_LOAD_FAIL || status == JDAdStatus.AD_STATUS_PLAYBACK_ERROR) {
            // a failed unit waits its waitTime before refresh loads it again
            unit.setNextCanBeLoadTime(now + unit.getWaitTime());
        } else if (status == JDAdStatus.AD_STATUS_CLOSE_ADD) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The status is re-checked when the post runs: if something moved the unit on
                    // in the meantime, such as a refresh that already started a load, no second
                    // load starts.
                    if (unit.getStatus() == JDAdStatus.AD_STATUS_CLOSE_ADD) {
                        load(unit);
                    }
                }
            });
        }
        if (isDebug) {
            Log.i(TAG, "ModifyAdsQueue " + adUnit + " -> " + status + " placement:" + placementId);
        }
        if (printLoadStatus) {
            for (JDAdAdunitMessage u : adUnits) {
                Log.i(TAG, u.printSelf());
            }
        }
        checkBatchLoadFinish();
    }

    /**
     * The ready unit of adType with the highest current ecpm (the earlier one on a tie), or null.
     * The unit is remembered as handed to gameEntry.
     */
    public static String getSuitableToReturn(String gameEntry, String adType) {
        JDAdAdunitMessage best = null;
        for (JDAdAdunitMessage unit : adUnits) {
            // Strict > keeps the earlier unit on a tie. For example, ready units at ecpm 2.0 and
            // 3.5 give the 3.5 one, and two at 3.0 give the first in the list.
            if (unit.getAdtype().equals(adType) && unit.getStatus() == JDAdStatus.AD_STATUS_LOAD_SUCCESS
                    && (best == null || unit.getCurrentEcpm() > best.getCurrentEcpm())) {
                best = unit;
            }
        }
        if (best == null) {
            if (isDebug) {
                Log.i(TAG, "getSuitableToReturn " + gameEntry + ": no " + adType + " ready");
            }
            return null;
        }
        // A unit handed out again overwrites its previous entry in the map.
        temReferenceMap.put(best.getAdunitId(), gameEntry);
        if (isDebug) {
            Log.i(TAG, "getSuitableToReturn " + gameEntry + " -> " + best.getAdunitId());
        }
        return best.getAdunitId();
    }

    public static String getEntryFromTemReferenceMap(String adUnit) {
        // Null when the unit was never handed out or its reference was removed.
        return temReferenceMap.get(adUnit);
    }

    public static void RemoveTemReference(String adUnit) {
        temReferenceMap.remove(adUnit);
    }

    /**
     * Every ready unit of adType with its current ecpm.
     */
    public static Map<String, Double> getCacheStatus(String adUnit, String gameEntry, String adType) {
        Map<String, Double> status = new HashMap<>();
        for (JDAdAdunitMessage unit : adUnits) {
            // Keyed by ad unit id; the map is empty when no unit of adType is ready.
            if (unit.getAdtype().equals(adType) && unit.getStatus() == JDAdStatus.AD_STATUS_LOAD_SUCCESS) {
                status.put(unit.getAdunitId(), unit.getCurrentEcpm());
            }
        }
        return status;
    }

    public static Double getAdunitIdCurrentCachePlacementPrice(String adUnit) {
        // Expects a configured ad unit id, since find returns null for any other.
        return find(adUnit).getCurrentEcpm();
    }
}
