package com.mopub.jlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lahm.library.CommandUtil;
import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;
import com.mopub.common.ClientMetadata;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.AdvertisingId;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated here, so every value below is process-wide
 * and shared by all ad units and callers.
 */
public class LManager {
    /**
     * Compared with adType in the play callbacks; only this value makes them take the entry from
     * JDAdMasterManager instead of the caller's gameEntry.
     */
    public static final String AD_TYPE_INSERT = "interstitial";
    public static final String AD_TYPE_VIDEO = "reward";
    public static String TAG = "LManager";
    public static String currentPuid = "";
    public static String currentUid = "";
    /**
     * Lowercase hex MD5 of the first signing certificate once getSh has run, "error" if that
     * failed, and the placeholder text before either.
     */
    public static String sh = "unknow";
    /**
     * Overwritten by the emulator-check callback or set to "err2" when the check throws, otherwise
     * keeps its initial text.
     */
    public static String emuInfo = "unknow";
    public static String pn;
    public static String cgi;
    /**
     * Gates elog, ilog and therefore oklog; the Log.i and Log.e calls made directly in this class
     * ignore it.
     */
    public static boolean showLoadingLog = false;
    public static String appVersionName = "1";
    public static String appVersionCode = "1";
    /**
     * 0 until setUpBaseParams runs the emulator check, then 1 for an emulator or -1 otherwise; a
     * thrown check leaves the previous value.
     */
    public static int isemu = 0;
    public static Context mContext;
    /**
     * Cached by initLog or by the first sendEvent so the class lookup by name happens once;
     * onEvent caches the looked-up method the same way.
     */
    public static Class classJMData;
    public static Method onEvent;
    /**
     * Boxed flag read and set by getAdConfigFromServer; it is set before init runs, so a failed
     * init is not retried.
     */
    public static Boolean hadInit = false;
    public static Class aClassErawowPlaySDKManager = null;
    public static Method aMethodOnCustomEvent = null;
    /**
     * Maps ad unit id to the type passed to its latest MopubStartLoadAd; a later load of the same
     * unit overwrites the entry.
     */
    public static HashMap<String, String> map_adUnitType = new HashMap<>();
    public static AdsEventInterface mAdsEventInterface = null;
    /**
     * Incremented once per MopubStartLoadAd and reported as adunitNumber by MopubBatchLoadFinish.
     */
    public static long totalLoad = 0;
    /**
     * Adapter failure objects collected per load request id (not per ad unit), so failures from
     * different loads of one unit stay apart.
     */
    public static HashMap<String, JSONArray> mapAdapterError = new HashMap<>();
    public static String SdkVersion = "1.3.17";
    /**
     * When true, sendEvent hands events to mAdsEventInterface; when false, to JMData by
     * reflection. initLog sets it to false.
     */
    public static boolean sendEventBySDk = false;
    static boolean googleserviceFlag = false;
    static String googleserviceVersion = "0";
    /**
     * Ad unit id to the request id of its current load, set at load start and read by the success,
     * failure, network-return and adapter-error paths.
     */
    static HashMap<String, String> map_network_request_uuid = new HashMap<String, String>();
    /**
     * Ad unit id to the currentTimeMillis of its latest load start, used by GET_Time_COST.
     */
    static HashMap<String, Long> map_adunit_ts_startLoad = new HashMap<String, Long>();
    /**
     * Ad unit id to whether the current ad finished playing: set true on finish, false on load
     * start and again after the close event.
     */
    static HashMap<String, Boolean> map_mark_video_play_finish = new HashMap<String, Boolean>();
    /**
     * Ad unit id to the number of ad responses delivered since its last load start, reported as
     * waterfallLevel.
     */
    static HashMap<String, Integer> map_water_fall = new HashMap<String, Integer>();
    /**
     * Makes MopubBatchLoadFinish send at most once per process; it is set only after the event was
     * sent.
     */
    private static boolean hadSendMopubBatchLoadFinish = false;

    /**
     * Output goes through ilog, so nothing appears unless showLoadingLog is true; a null message
     * throws inside the try and is silently dropped.
     */
    public static void oklog(String message) {
        try {
            // 按换行和最大长度分段打印长日志
            int MAX_LOG_LENGTH = 4000;

            // Each outer pass prints one line of the message in chunks of at most 4000 chars;
            // after the inner loop i sits on the line break and the for loop's i++ steps over it.
            // Trace "ab\ncd": print "ab", skip the break, print "cd". A 9000-char line with no
            // break prints 4000, 4000 and 1000 chars, and an empty line between two breaks prints
            // an empty string.
            int length = message.length();
            for (int i = 0; i < length; i++) {
                int newLine = message.indexOf('\n', i);
                newLine = (newLine != -1)
                        ? newLine
                        : length;// no more line break, print to the end
                do {
                    int end = Math.min(newLine, i + MAX_LOG_LENGTH);
                    ilog(message.substring(i, end));
                    i = end;
                } while (i < newLine);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the integer versionCode as text, or "1" when the package lookup fails.
     */
    public static String getVersionCode(Context ctx) {
        String DefaultVersion = "1";
        PackageManager manager = ctx.getPackageManager();
        String versionCode = DefaultVersion;
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void elog(String str) {
        try {
            if (showLoadingLog) {
                Log.e(TAG, str);
            }
        } catch (Exception e) {

        }
    }

    public static void ilog(String str) {
        try {
            if (showLoadingLog) {
                Log.i(TAG, str);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a new map on every call, so callers may add their own keys without affecting other
     * events. Keys from JDAdMasterManager are added only when non-null and uid only when
     * non-empty; every other key is always present.
     */
    public static Map getBaseParamsMap() {
        HashMap m = new HashMap();
        m.put("SdkVersion", SdkVersion);
        m.put("os", "ANDROID");
        m.put("emu", getEmu());
        m.put("isemu", isemu());//-1不是模拟器，1是
        m.put("version", appVersionName);
        m.put("sn", sh);
        m.put("googleActive", googleserviceFlag);
        m.put("googleClientVersion", googleserviceVersion);
        if (JDAdMasterManager.ruleName != null) {
            m.put("ruleName", JDAdMasterManager.ruleName);
        }
        if (JDAdMasterManager.roadName != null) {
            m.put("roadName", JDAdMasterManager.roadName);
        }
        if (JDAdMasterManager.adModelName != null) {
            m.put("adModelName", JDAdMasterManager.adModelName);
        }
        if ((currentUid != null) && (currentUid.length() != 0)) {
            m.put("uid", currentUid);
        }
        return m;
    }

    /**
     * Hashes only the first certificate the package manager returns; a null array, missing package
     * or missing digest all end in the catch and store "error". The result is also kept in the
     * static field sh.
     */
    public static String getSh(Context mContext) {
        try {
            Signature[] signatures =
                    getRawSignature(mContext, mContext.getPackageName());
            byte[] signBytes = signatures[0].toByteArray();
            sh = getSignValidString(signBytes);
        } catch (Exception e) {
            sh = "error";
        }

        return sh;
    }

    /**
     * Returns the certificates of the named package, or null when the name is null, empty or not
     * installed.
     */
    private static Signature[] getRawSignature(Context context, String packageName)
    {
        if (packageName != null) {
            if (packageName.length() == 0) {
                return null;
            } else {
                try {
                    // GET_SIGNATURES is needed for signatures to be filled in. It returns null for
                    // an empty name or a package that isn't found.
                    PackageInfo packageInfo = context
                            .getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    if (packageInfo != null) {
                        return packageInfo.signatures;
                    } else {
                        return null;
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }
        return null;
    }

    /**
     * Returns the MD5 digest of the certificate bytes as 32 lowercase hex chars.
     */
    private static String getSignValidString(byte[] signBytes)
            throws NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(signBytes);
        return toHexString(messageDigest.digest());
    }

    /**
     * Returns null for a null array and an empty string for an empty one.
     */
    public static String toHexString(byte[] bytes)
    {
        if (bytes != null)
        {
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++)
            {
                // Masking with 0xFF turns a negative byte into 0..255; without it byte -1 would
                // print as "-1" instead of "ff".
                String str = Integer.toString(bytes[i] & 0xFF, 16);
                // Pads single-digit values so each byte takes exactly two chars, e.g. 0x0A gives
                // "0a" and {0x0A, 0xFF} gives "0aff".
                if (str.length() == 1) {
                    str = "0" + str;
                }
                builder.append(str);
            }
            return builder.toString();
        }
        return null;
    }

    public static String getEmu(){
        return emuInfo;
    }

    public static int isemu(){
        return isemu;
    }

    /**
     * Same base map, plus adUnitId and adType only when they are non-empty, so a null unit simply
     * leaves that key out.
     */
    public static Map getBaseParamsMapWithAdUnitAndAdtype(String adUnit, String adType) {
        Map m = getBaseParamsMap();
        if ((adUnit != null) && (adUnit.length() > 0)) {
            m.put("adUnitId", adUnit);
        }
        if ((adType != null) && (adType.length() > 0)) {
            m.put("adType", adType);
        }

        return m;
    }

    public static String getSdkVersion() {
        return SdkVersion;
    }

    public static Context getContext() {
        return mContext;
    }

    public static boolean isSendEvenBySDK() {
        return sendEventBySDk;
    }

    /**
     * Ignores null or empty ids, unlike setCurrentUid, which stores whatever it is given.
     */
    public static void setUserId(String uid) {
        if ((uid != null) && (uid.length() > 0)) {
            currentUid = uid;
        }
    }

    /**
     * Combines appid and channelId into the cgi value, e.g. "100" and "7" give "100_7", then runs
     * the same two steps as the three-argument overload but catches and logs any exception instead
     * of throwing it.
     */
    public static void setUpLogger(Context context, String currentPuid, String appid, String channelId) {
        try {
            setUpBaseParams(context,  currentPuid,  appid+"_"+channelId);
            getAdConfigFromServer(context);
        } catch (Exception e) {
            Log.e(TAG, "setUpLogger-Error:");
            e.printStackTrace();
        }

    }

    /**
     * Scores emulator hints: each weak hint adds 1 and a hardware name containing "ttvm" or "nox"
     * (any case) adds 10. A device with all properties set and unremarkable, a camera flash, 7 or
     * more sensors and a readable cgroup file scores 0. The flash and sensor checks run only for a
     * non-null context.
     */
    public static int getSuspectCount(Context context){
        int suspectCount = 0;
        // getSystemProperty maps unset and unreadable to null, so a missing property counts as a
        // hint just like a suspicious value.
        String baseBandVersion = getSystemProperty("gsm.version.baseband");
        if (baseBandVersion == null || baseBandVersion.contains("1.0.0.0")) {
            suspectCount += 1;
        }
        String buildFlavor = getSystemProperty("ro.build.flavor");
        if (buildFlavor == null || buildFlavor.contains("vbox") || buildFlavor.contains("sdk_gphone")) {
            suspectCount += 1;
        }
        String productBoard = getSystemProperty("ro.product.board");
        if (productBoard == null || productBoard.contains("android") | productBoard.contains("goldfish")) {
            suspectCount += 1;
        }
        String boardPlatform = getSystemProperty("ro.board.platform");
        if (boardPlatform == null || boardPlatform.contains("android")) {
            suspectCount += 1;
        }
        String hardWare = getSystemProperty("ro.hardware");
        // A null hardware name adds 1, while a known value adds 10; the two cases are exclusive.
        if (hardWare == null) {
            suspectCount += 1;
        }else{
            if (hardWare.toLowerCase().contains("ttvm"))
                suspectCount += 10;
            else if (hardWare.toLowerCase().contains("nox"))
                suspectCount += 10;
        }
        if (context != null) {
            boolean isSupportCameraFlash=
                    context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            if (isSupportCameraFlash==false)
            {
                suspectCount += 1;
            }
            SensorManager sm = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> listSensors = sm.getSensorList(Sensor.TYPE_ALL);
            // Sensors of every type are counted; a list of 6 or fewer adds one point.
            if (listSensors.size() < 7) {
                suspectCount += 1;
            }
        }

        // A null result from running the command counts as a hint; any output, even empty text,
        // does not.
        String primaryGroups = CommandUtil.getSingleInstance().exec("cat /proc/self/cgroup");
        if (primaryGroups == null) {
            suspectCount += 1;
        }

        return suspectCount;
    }

    /**
     * An Android system property, or null when it is unset or cannot be read.
     */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not part of the public SDK, so its static get(String) is reached
            // by reflection and invoked with a null receiver.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An empty string is turned into null so callers test one value for both unset and
            // unreadable.
            return value == null || value.length() == 0 ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the four-argument overload, exceptions from setup propagate to the caller.
     */
    public static void setUpLogger(Context context, String currentPuid, String cgi) {
        setUpBaseParams(context,currentPuid,cgi);
        getAdConfigFromServer(context);
    }


    /**
     * Expects a non-null context: the first package lookup dereferences it and only
     * NameNotFoundException is caught there. The steps fill the static fields that
     * getBaseParamsMap reports, so run this before sending events.
     */
    public static void setUpBaseParams(Context context, String currentPuid, String cgi) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            getSh(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        appVersionCode = getVersionCode(context);

        //检测模拟器。结果
        try {
            // The callback may run during the check and stores its details text in emuInfo; the
            // boolean result sets isemu independently of it.
            boolean isEmulator = EasyProtectorLib.checkIsRunningInEmulator(context, new EmulatorCheckCallback() {
                @Override
                public void findEmulator(String emuInfo) {
                    try {
                        LManager.emuInfo = emuInfo;
                    } catch (Exception ee) {
                        LManager.emuInfo = "err1";
                    }
                }
            });
            if (isEmulator) {
                isemu = 1;
            } else {
                isemu = -1;
            }
        } catch (Exception ee) {
            emuInfo = "err2";
        }

        Log.i(TAG, "setUpLogger");
        Log.i(TAG, "setUpLogger-puid:" + currentPuid);

        // This null check comes after the context was already used above, so it only decides
        // whether mContext is replaced.
        if (context == null) {
            Log.e(TAG, "setUpLogger-mContext:is null");
        } else {
            mContext = context;
            Log.i(TAG, "setUpLogger-mContext:not null");
        }

        LManager.cgi = cgi;
        // A null or empty puid leaves any earlier currentPuid in place.
        if ((currentPuid != null) && (currentPuid.length() > 0)) {
            LManager.currentPuid = currentPuid;
        }

        LManager.pn = context.getPackageName();
        try {
            GoogleApiAvailability g = GoogleApiAvailability.getInstance();
            int resultCode = g.isGooglePlayServicesAvailable(context);
            // Only SUCCESS counts as available; in that case the client version is stored as text,
            // and otherwise the version keeps its earlier value.
            if (resultCode == ConnectionResult.SUCCESS) {
                LManager.googleserviceFlag = true;
                LManager.googleserviceVersion = "" + g.getClientVersion(context);
            } else {
                LManager.googleserviceFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs JDAdMasterManager.init at most once per process, whatever the context; later calls
     * return at once.
     */
    public static void getAdConfigFromServer(final Context mContext) {
        if (!hadInit) {//为true跳过，不处理
            hadInit = true;
            try {
                JDAdMasterManager.init(mContext);
            } catch (Exception e) {
                elog("classJDAdManager init error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a FingerInfo with the context by reflection and calls getUid on it; any reflection or
     * runtime failure returns "unknow".
     */
    public static String getPuid(Context context) {
        String puid = "";
        try {
            Class<?> aClassFingerInfo = Class.forName("com.seldaria.jmdata.common.model.FingerInfo");
            Constructor<?> constructor = aClassFingerInfo.getConstructor(new Class[]{Context.class});
            Object mFingerInfo = constructor.newInstance(new Object[]{context});
            Method method_getUid = aClassFingerInfo.getMethod("getUid", Context.class);
            puid = (String) method_getUid.invoke(mFingerInfo, context);
            Log.e("LManager", "getPuid From base:" + puid);
        } catch (Exception e) {
            Log.e("LManager", "getPuid--ERROR");
            puid = "unknow";
        }
        return puid;
    }

    public static void injectPuid(String injectPuid) {
        currentPuid = injectPuid;
    }

    /**
     * Sets up the JMData backend in order: configuration init(appid, cpid), upload host, optional
     * PUID, then JMData.init(context, configuration). Any failure logs and stops at that step,
     * leaving the earlier steps done.
     */
    public static void initLog(String appid, String cpid, String puid, Context mContext) {
        try {
            LManager.mContext = mContext;
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0);
                appVersionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Sets the route that sendEvent uses to the reflective JMData call.
            LManager.sendEventBySDk = false;
            Class classJMC = Class.forName("com.seldaria.jmdata.config.JMConfiguration");
            Method init = classJMC.getMethod("init", new Class[]{String.class, String.class});
            Object configinstance = init.invoke(classJMC, appid, cpid);
            // setAnalyticsUploadHost
            Method setAnalyticsUploadHost = classJMC.getMethod("setAnalyticsUploadHost", new Class[]{String.class});
            setAnalyticsUploadHost.invoke(configinstance, "https://analytics.example/prod/");
            //设置用户id
            if ((puid != null) && (puid.length() > 0)) {
                Method setPUID = classJMC.getMethod("setPUID", new Class[]{String.class});
                setPUID.invoke(configinstance, puid);
            }
            // Fills the same cache that sendEvent uses, so later events skip the class lookup.
            if (classJMData == null) {
                classJMData = Class.forName("com.seldaria.jmdata.JMData");
            }
            Method JMDataInit = classJMData.getMethod("init",
                    new Class[]{Context.class, classJMC});
            JMDataInit.invoke(classJMC, mContext, configinstance);
        } catch (Exception e) {
            LManager.elog("Init--JMData---Error");

        }
    }

    public static void setAduitType(String strAdunit, String type) {
        if (map_adUnitType == null) {
            map_adUnitType = new HashMap<>();
        }
        map_adUnitType.put(strAdunit, type);
    }

    //根据单元找到广告类型
    public static String getAdunitType(String strAdunit) {
        // Returns null for a unit never passed to setAduitType; "unknow" is returned only when the
        // lookup throws.
        String type = "unknow";
        try {
            type = map_adUnitType.get(strAdunit);
        } catch (Exception e) {

        }
        return type;
    }


    public static void setCurrentPuid(String injectPuid) {
        currentPuid = injectPuid;
    }

    public static void setCurrentUid(String cuid) {
        currentUid = cuid;
    }

    /**
     * 当MOPUB初始化开始
     */

    public static void MopubInit() {
        // getDeviceID may return null, which only affects the log line; the event carries the base
        // map alone.
        try {
            Log.i(TAG, "OnMopubInit===idfa:" + getDeviceID());
            Map msg = getBaseParamsMap();
            sendEvent("MopubInit", msg);
        } catch (Exception e) {
            Log.i(TAG, "MopubInit===ERR");
        }
    }

    /**
     * 当MOPUB初始化完成
     */
    public static void MopubInitSucc() {
        try {
            Log.i(TAG, "MopubInitSucc===idfa:" + getDeviceID());
            Map msg = getBaseParamsMap();
            sendEvent("MopubInitSucc", msg);
        } catch (Exception e) {
            Log.i(TAG, "MopubInitSucc===ERR");
        }
    }

    /**
     * Adds the pair only when key and value are both non-null and non-empty, so absent details are
     * left out of the event instead of being sent as null.
     */
    private static void CheckNotNullAndAddToMap(String key, String value, Map m) {
        if (key != null && value != null
                && (key.length() > 0)
                && (value.length() > 0)) {
            m.put(key, value);
        }
    }

    /**
     * 当启动播放广告时
     */

    public static void MopubStartPlayAd(String adType, String adUnit, String gameEntry
            , AdResponse mAdResponse) {
        // A null adType throws at equals and the outer catch drops the event with only a log line;
        // the same holds in the finish, close and click callbacks.
        try {
            String AdEntrance = gameEntry;
            // For the reward type the entry is taken from JDAdMasterManager instead of gameEntry;
            // gameEntry is still passed to getCacheStatus below.
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
            Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);

            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String bidPrice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse, "asc_price");
            CheckNotNullAndAddToMap("adSource", adSource, m);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, m);
            CheckNotNullAndAddToMap("bidPrice", bidPrice, m);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, m);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, m);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, m);
            // Each extra lookup has its own try, so a failure leaves out only its key and the
            // event is still sent.
            try {
                Double placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                m.put("placementPrice", placementPrice);
            } catch (Exception e2) {
            }

            //cacheStatus
            try {
                Map cs = JDAdMasterManager.getCacheStatus(adUnit, gameEntry, adType);
                m.put("cacheStatus", cs);
            } catch (Exception e2) {
                Log.e(TAG, "MopubStartPlayAd---ERROR");
                e2.printStackTrace();
            }

            try{
                // Marks the queue entry for this unit and placement as showing before the event is
                // sent.
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_SHOWING,getPlacementId(mAdResponse));
            }catch (Exception e){
                elog("onRewardedVideoStarted---err---video");
            }

            sendEvent("MopubStartPlayAd", m);
            Log.i(TAG, "MopubStartPlayAd-------AdEntrance==" + AdEntrance + "===adType:" + adType +
                    "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse) +
                    "======adPlacementId:" + getPlacementId(mAdResponse)
                    + "===chargePrice:" + chargePrice);
        } catch (Exception e) {
            Log.i(TAG, "MopubStartPlayAd===ERR");
        }
    }

    /**
     * With SDK routing on and no interface registered, the event is dropped silently. Otherwise
     * the JMData class and its onEvent(String, Map) method are looked up once, cached in static
     * fields, and invoked with the class as receiver.
     */
    public static void sendEvent(String ev, Map msg) {
        try {
            if (LManager.isSendEvenBySDK()) {
                if (mAdsEventInterface != null){
                    mAdsEventInterface.onEvent(ev, msg);
                }
            } else {
                if (classJMData == null) {
                    classJMData = Class.forName("com.seldaria.jmdata.JMData");
                }
                if (onEvent == null) {
                    onEvent = classJMData.getMethod("onEvent", new Class[]{String.class, Map.class});
                }
                onEvent.invoke(classJMData, ev, msg);
            }
        } catch (Exception e) {
            LManager.elog("LManager sendEvent Error");
            e.printStackTrace();
        }
    }

    /**
     * 当 onRewardedVideoCompleted 时,广告播放完成事件
     */
    public static void MopubFinishPlayAd(String adType, String adUnit, String gameEntry
            , AdResponse mAdResponse) {
        try {
            String AdEntrance = gameEntry;
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
            try{
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE,getPlacementId(mAdResponse));
            }catch (Exception e){
                elog("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }
            // Sets the flag that MopubClosePlayAd later reports as isFinish for this unit.
            mark_video_play_finish(adUnit, true);
            Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String MpPrice = getMpPrice(mAdResponse);
            String bidPrice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse, "asc_price");
            CheckNotNullAndAddToMap("bidPrice", bidPrice, m);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, m);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, m);
            CheckNotNullAndAddToMap("adSource", adSource, m);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, m);
            CheckNotNullAndAddToMap("MpPrice", MpPrice, m);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, m);
            try {
                Double placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                m.put("placementPrice", placementPrice);
            } catch (Exception e2) {
                elog("MopubFinishPlayAd--get place error");
            }
            sendEvent("MopubFinishPlayAd", m);
            Log.i(TAG, "MopubFinishPlayAd-------AdEntrance==" + AdEntrance + "===adType:" + adType +
                    "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse)
                    + "===chargePrice:" + chargePrice +
                    "===adPlacementId:" + getPlacementId(mAdResponse));
        } catch (Exception e) {
            Log.i(TAG, "MopubFinishPlayAd===ERR");
        }
    }

    /**
     * 当onRewardedVideoClosed 时
     */
    public static void MopubClosePlayAd(String adType, String adUnit, String gameEntry
            , AdResponse mAdResponse) {
        try {
            String AdEntrance = gameEntry;
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
            try{
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_CLOSE_ADD,getPlacementId(mAdResponse));
            }catch (Exception e){
                elog("ModifyAdsQueue---err---video");
            }
            Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String MpPrice = getMpPrice(mAdResponse);
            // Null if this unit was never marked, and that null is still put under isFinish.
            Boolean isFinish = id_video_play_finish(adUnit);
            String bidPrice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse, "asc_price");
            CheckNotNullAndAddToMap("bidPrice", bidPrice, m);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, m);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, m);
            CheckNotNullAndAddToMap("adSource", adSource, m);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, m);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, m);
            CheckNotNullAndAddToMap("MpPrice", MpPrice, m);
            m.put("isFinish", isFinish);
            try {
                Double placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                m.put("placementPrice", placementPrice);
            } catch (Exception e2) {
                elog("MopubClosePlayAd--get place error");
            }
            sendEvent("MopubClosePlayAd", m);
            Log.i(TAG, "MopubClosePlayAd-------AdEntrance==" + AdEntrance + "===adType:" + adType +
                    "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse)
                    + "===chargePrice:" + chargePrice +
                    "===adPlacementId:" + getPlacementId(mAdResponse)
                    + "===PlayFinish:" + isFinish);
            // Reset only after the close event was sent, so the event above still carries this
            // play's finish state.
            mark_video_play_finish(adUnit, false);
        } catch (Exception e) {
            Log.i(TAG, "MopubClosePlayAd===ERR");
        }
    }

    public static void MopubClickAd(String adType, String adUnit, String gameEntry
            , AdResponse mAdResponse) {
        try {
            String AdEntrance = gameEntry;
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            }
            try{
                // A click sets the same status as a finished play.
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE,getPlacementId(mAdResponse));
            }catch (Exception e){
                elog("MopubClickAd---err---video");
            }
            Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String MpPrice = getMpPrice(mAdResponse);
            String bidPrice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse, "asc_price");
            CheckNotNullAndAddToMap("bidPrice", bidPrice, m);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, m);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, m);
            CheckNotNullAndAddToMap("adSource", adSource, m);
            CheckNotNullAndAddToMap("MpPrice", MpPrice, m);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, m);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, m);
            try {
                Double placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                m.put("placementPrice", placementPrice);
            } catch (Exception e2) {
                elog("MopubClickAd--get place error");
            }
            sendEvent("MopubClickAd", m);
            Log.i(TAG, "MopubClickAd-------AdEntrance==" + AdEntrance + "===adType:" + adType +
                    "===adUnit:" + adUnit + "===adSource:" + getNetworkType(mAdResponse) +
                    "===chargePrice:" + chargePrice
                    + "===adPlacementId:" + getPlacementId(mAdResponse));
        } catch (Exception e) {
            Log.i(TAG, "MopubClickAd===ERR");
        }
    }

    /**
     * Starts a new load for the unit: marks the queue, stores its type, start time and request id,
     * clears its waterfall count and its finish flag. Later callbacks read these values, so this
     * must run before the success, failure or response callbacks of the same load.
     */
    public static void MopubStartLoadAd(String adType, String adUnit, String temRequestUUid) {
        try {
            try{
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_LOAD_ING, "");
            }catch (Exception e){
                elog("MopubStartLoadAd---ModifyAdsQueue---err---video");
            }
            setAduitType(adUnit, adType);
            MarkAdUnit_TS_StartLoad(adUnit);
            reset_count_to_map_water_fall(adUnit);
            mark_video_play_finish(adUnit, false);
            String adLoadingId = temRequestUUid;
            setCurrentNetworkRequestUUid(adUnit, adLoadingId);
            Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            CheckNotNullAndAddToMap("adLoadingId", adLoadingId, m);
            // Counts every load start, including repeat loads of the same unit.
            totalLoad++;
            sendEvent("MopubStartLoadAd", m);
            Log.i(TAG, String.format("MopubStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnit, adLoadingId));
        } catch (Exception e) {
            Log.i(TAG, "MopubStartLoadAd===ERR");
        }
    }

    //开始网络回传的时候调用
    public static void MopubNetReturnLoadAd(String adType, String adUnit, List<AdResponse> mlist) {
        try {
            ArrayList<String> al = new ArrayList<>();
            if ((mlist != null) && (mlist.size() > 0)) {
                for (AdResponse mAd : mlist) {
                    al.add(getNetworkType(mAd) + "-" + getPlacementId(mAd));
                }
            }
            String adLoadingId = getCurrentNetworkRequestUUid(adUnit);
            Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            CheckNotNullAndAddToMap("adLoadingId", adLoadingId, m);
            CheckNotNullAndAddToMap("waterfall", al.toString(), m);
            sendEvent("MopubNetReturnLoadAd", m);
        } catch (Exception e) {
            Log.i(TAG, "MopubNetReturnLoadAd--Err");
        }

    }

    public static String getMpPrice(AdResponse mAdResponse) {
        return null;
    }


    /**
     * A null response marks a non-empty unit as load failed and returns without any event.
     */
    public static void MopubSuccLoadAd(String adType, String adUnit, AdResponse mAdResponse) {
        try {
            if (mAdResponse == null) {
                Log.e(TAG, "MopubSuccLoadAd------------adUnit:"
                        + adUnit + "----mAdResponse is null");
                if ((adUnit != null) && (adUnit.length() != 0)) {
                    JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_FAIL, "");
                }
                return;
            } else {
                try{
                    JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_LOAD_SUCCESS,getPlacementId(mAdResponse));
                }catch (Exception e){
                    elog("MopubSuccLoadAd---ModifyAdsQueue---err---video");
                }
                // Time since the unit's last load start, and the number of responses delivered
                // since then.
                Long loadingTime = GET_Time_COST(adUnit);
                int waterfallLevel = get_count_in_map_water_fall(adUnit);
                String loadingSucc = getNetworkType(mAdResponse) + "-" + getPlacementId(mAdResponse);
                String adLoadingId = getCurrentNetworkRequestUUid(adUnit);
                Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
                CheckNotNullAndAddToMap("adLoadingId", adLoadingId, m);
                // Put again without the null check, so adLoadingId is present even when the unit
                // has no request id.
                m.put("adLoadingId", adLoadingId);
                m.put("loadingTime", loadingTime);
                m.put("waterfallLevel", waterfallLevel);
                m.put("loadingSucc", loadingSucc);
                try {
                    Double placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                    m.put("placementPrice", placementPrice);
                } catch (Exception e2) {

                }
                try {
                    // Adapter failures are looked up by this load's request id, so failures
                    // recorded for earlier loads of the unit are not included.
                    JSONArray adapterFailure = getAdapterErrString(adLoadingId);
                    m.put("adapterFailure", adapterFailure);
                } catch (Exception e2) {

                }
                try {
                    if (adType.equals(AD_TYPE_VIDEO)) {
                        JSONArray adapterFailure = getAdapterErrString(adLoadingId);
                        m.put("adapterFailure", adapterFailure);
                    }
                } catch (Exception e2) {
                }
                sendEvent("MopubSuccLoadAd", m);
                Log.i(TAG, String.format("MopubSuccLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnit, adLoadingId));
            }
        } catch (Exception e) {
            Log.e(TAG, "MopubSuccLoadAd===ERR");
        }

    }

    /**
     * step is reported as errorStep as given. The event is sent before the log line, so a null
     * errcode leaves out only reason and the event is still sent.
     */
    public static void MopubFailLoadAd(String adType, String adUnit, MoPubErrorCode errcode, int step) {
        try {
            try{
                JDAdMasterManager.ModifyAdsQueue(adUnit,JDAdStatus.AD_STATUS_LOAD_FAIL,"");
            }catch (Exception e){
                elog("ModifyAdsQueue---err---video");
            }
            // With no recorded start time GET_Time_COST yields 0, so loadingTime is 0 rather than
            // missing.
            Long loadingTime = GET_Time_COST(adUnit);
            int waterfallLevel = get_count_in_map_water_fall(adUnit);
            String adLoadingId = getCurrentNetworkRequestUUid(adUnit);
            Map m = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            CheckNotNullAndAddToMap("adLoadingId", adLoadingId, m);
            m.put("adLoadingId", adLoadingId);
            m.put("loadingTime", loadingTime);
            m.put("waterfallLevel", waterfallLevel);
            try {
                m.put("reason", errcode.toString());
            } catch (Exception e2) {
            }
            try {
                m.put("errorStep", step);
            } catch (Exception e2) {
            }
            try {
                // Adapter failures are attached only for the reward type.
                if (adType.equals(AD_TYPE_VIDEO)) {
                    JSONArray adapterFailure = getAdapterErrString(adLoadingId);
                    m.put("adapterFailure", adapterFailure);
                }
            } catch (Exception e2) {
            }
            sendEvent("MopubFailLoadAd", m);
            Log.i(TAG, String.format("MopubFailLoadAd adType:%-15s adUnitId:%-25s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s",
                    adType, adUnit, adLoadingId, loadingTime, errcode.toString()));
        } catch (Exception e) {
            Log.i(TAG, "MopubFailLoadAd===ERR");
        }

    }

    /**
     * Reports the time from JDAdMasterManager.FirstStartRefreshTs to now, e.g. a first refresh at
     * 10000 ms and a call at 14500 ms give 4500, together with totalLoad.
     */
    public static void MopubBatchLoadFinish() {
        try {
            if (!hadSendMopubBatchLoadFinish) {
                long currentTs = System.currentTimeMillis();
                Map m = getBaseParamsMap();
                long loadingTime = currentTs - JDAdMasterManager.FirstStartRefreshTs;
                m.put("loadingTime", loadingTime);//loadingTime：这一组（批）广告全部加载完毕结束的时间
                m.put("adunitNumber", totalLoad);//adunitNumber：这一组（批）加载广告单元的个数
                sendEvent("MopubBatchLoadFinish", m);
                // Set after sending, so an exception before this point leaves the flag false and a
                // later call tries again.
                hadSendMopubBatchLoadFinish = true;
                Log.e(TAG, "MopubBatchLoadFinish----------totalLoad:"
                        + totalLoad + "-----loadingTime:" + loadingTime);
            }
        } catch (Exception e) {
            Log.i(TAG, "MopubBatchLoadFinish===ERR");
        }
    }

    /**
     * Reports why fetching the configuration failed and whether a cached configuration is used
     * instead.
     */
    public static void MopubGetConfigFailed(String reason, boolean isUseCache) {
        try {
            Map m = getBaseParamsMap();
            m.put("reason", reason);
            m.put("useCache", isUseCache);
            sendEvent("MopubGetConfigFailed", m);
        } catch (Exception e) {
            Log.e(TAG, "MopubGetConfigFailed===ERR");
        }
    }

    public static void MopubGetConfigSucc() {
        try {
            Map m = getBaseParamsMap();
            sendEvent("MopubGetConfigSucc", m);
        } catch (Exception e) {
            Log.e(TAG, "MopubGetConfigFailed===ERR");
        }
    }

    /**
     * Each delivered response adds one to its unit's waterfall count; a null response fails both
     * tries and counts nothing.
     */
    public static void deliverResponse(AdResponse mAdResponse) {
        try {
            elog("deliverResponse:" + mAdResponse.getNetworkType() +
                    "__adunit id:" + mAdResponse.getAdUnitId());
        } catch (Exception e) {
        }
        try {

            String adUnit = mAdResponse.getAdUnitId();
            add_count_to_map_water_fall(adUnit);
        } catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Files the failure under the unit's current request id; without a prior load start there is
     * no id and the failure is dropped with a log line.
     */
    public static void deliverAdapterError(String adunitId, JSONObject mAdapterFailure) {
        try {
            elog("deliverAdapterError___adunitId:" + adunitId + "___mAdapterFailure:" + mAdapterFailure);
        } catch (Exception e) {
        }
        try {
            String uuid = getCurrentNetworkRequestUUid(adunitId);
            if (uuid != null && uuid.length() > 0) {
                addAdapterError(uuid, mAdapterFailure);
            } else {
                Log.i(TAG, "deliverResponse===ERR---2,null uuid");
            }
        } catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");
        }
    }


    /**
     * Picks the extras keys by the network key from getNetworkType. Some networks use one key;
     * others join two values with "-", and a missing one shows as "null", e.g. "a1" and a missing
     * second key give "a1-null". Unknown networks fall back to the adapter class name. It returns
     * "adnull" for a null response and "error" if any lookup throws.
     */
    public static String getPlacementId(AdResponse mAdResponse) {
        String placeMentId = "unknow";
        try {
            if (mAdResponse == null) {
                placeMentId = "adnull";
            } else {
                String mNetworkType = getNetworkType(mAdResponse);
                // For this network the class name picks which extras key holds the id; any other
                // class leaves the result "unknow".
                if (mNetworkType.equals("admob")) {
                    if (mAdResponse.getCustomEventClassName()
                            .equals("com.mopub.mobileads.GooglePlayServicesRewardedVideo")) {
                        placeMentId = mAdResponse.getServerExtras().get("adunit");
                    } else if (mAdResponse.getCustomEventClassName()
                            .equals("com.mopub.mobileads.GooglePlayServicesInterstitial")) {
                        placeMentId = mAdResponse.getServerExtras().get("adUnitID");
                    }
                } else if (mNetworkType.equals("toutiao")) {
                    placeMentId = mAdResponse.getServerExtras().get("codeid");
                } else if (mNetworkType.equals("ironsource")) {
                    String instanceid = mAdResponse.getServerExtras().get("instanceId");
                    String applicationKey = mAdResponse.getServerExtras().get("applicationKey");
                    placeMentId = applicationKey + "-" + instanceid;
                } else if (mNetworkType.equals("facebook")) {
                    placeMentId = mAdResponse.getServerExtras().get("placement_id");
                } else if (mNetworkType.equals("applovin")) {
                    placeMentId = mAdResponse.getServerExtras().get("zone_id");
                } else if (mNetworkType.equals("adcolony")) {
                    String instanceid = mAdResponse.getServerExtras().get("appId");
                    String appkey = mAdResponse.getServerExtras().get("zoneId");
                    placeMentId = instanceid + "-" + appkey;
                } else if (mNetworkType.equals("vungle")) {
                    String instanceid = mAdResponse.getServerExtras().get("appId");
                    String appkey = mAdResponse.getServerExtras().get("pid");
                    placeMentId = instanceid + "-" + appkey;
                } else if (mNetworkType.equals("unity")) {
                    String instanceid = mAdResponse.getServerExtras().get("gameId");
                    String appkey = mAdResponse.getServerExtras().get("zoneId");
                    placeMentId = instanceid + "-" + appkey;
                } else if (mNetworkType.equals("xiaomi")) {
                    String instanceid = mAdResponse.getServerExtras().get("codeid");
                    String appkey = mAdResponse.getServerExtras().get("appid");
                    placeMentId = instanceid + "-" + appkey;
                } else if (mNetworkType.equals("mtg")) {
                    String instanceid = mAdResponse.getServerExtras().get("codeid");
                    String appkey = mAdResponse.getServerExtras().get("appid");
                    placeMentId = instanceid + "-" + appkey;
                } else {
                    placeMentId = mAdResponse.getCustomEventClassName();
                }
            }
        } catch (Exception e) {
            placeMentId = "error";
        }
        return placeMentId;
    }

    /**
     * Maps known adapter class names to network keys in pairs and returns "unknow" for others. A
     * null name throws here, since nothing is caught.
     */
    public static String getNetworkTypeFromClassName(String className) {
        String result = "unknow";
        if (className.equals("com.mopub.mobileads.IronSourceRewardedVideo") ||
                className.equals("com.mopub.mobileads.IronSourceInterstitial")) {
            result = "ironsource";
        } else if (className.equals("com.mopub.mobileads.FacebookRewardedVideo") ||
                className.equals("com.mopub.mobileads.FacebookInterstitial")) {
            result = "facebook";
        } else if (className.equals("com.mopub.mobileads.GooglePlayServicesInterstitial") ||
                className.equals("com.mopub.mobileads.GooglePlayServicesRewardedVideo")) {
            result = "admob";
        } else if (className.equals("com.mopub.mobileads.VungleInterstitial") ||
                className.equals("com.mopub.mobileads.VungleRewardedVideo")) {
            result = "vungle";
        } else if (className.equals("com.mopub.mobileads.AppLovinInterstitial") ||
                className.equals("com.mopub.mobileads.AppLovinRewardedVideo")) {
            result = "applovin";
        } else if (className.equals("com.mopub.mobileads.AdColonyInterstitial") ||
                className.equals("com.mopub.mobileads.AdColonyRewardedVideo")) {
            result = "adcolony";
        } else if (className.equals("com.bytedance.ChuanshanjiaInterstitial") ||
                className.equals("com.bytedance.ChuanshanjiaRewardedVideo")) {
            result = "toutiao";
        } else if (className.equals("com.mopub.mobileads.UnityInterstitial") ||
                className.equals("com.mopub.mobileads.UnityRewardedVideo")) {
            result = "unity";
        }

        return result;
    }


    /**
     * Normalizes the response's raw network type to the short keys compared in getPlacementId.
     * Unlisted raw values pass through unchanged, a null response gives "adnull" and a null raw
     * type throws inside the try and gives "error".
     */
    public static String getNetworkType(AdResponse mAdResponse) {
        String netWorkType = "unknow";
        try {
            if (mAdResponse == null) {
                netWorkType = "adnull";
            } else {
                String mNetworkType = mAdResponse.getNetworkType();//获取
                // This raw type names no network, so the adapter class decides: a known prefix or
                // name gives a key, another non-empty class name is returned as is, and a missing
                // one gives "null_custom_native".
                if (mNetworkType.equals("custom_native")) {
                    String CustomEventClassName = mAdResponse.getCustomEventClassName();
                    if ((CustomEventClassName != null) && (CustomEventClassName.length() > 0)) {
                        if (CustomEventClassName.startsWith("com.mopub.mobileads.GooglePlayServices")) {
                            netWorkType = "admob";
                        } else if (CustomEventClassName.equals("com.bytedance.ChuanshanjiaInterstitial") ||
                                CustomEventClassName.equals("com.bytedance.ChuanshanjiaRewardedVideo")) {
                            netWorkType = "toutiao";
                        } else {
                            netWorkType = CustomEventClassName;
                        }
                    } else {
                        netWorkType = "null_custom_native";
                    }
                } else if (mNetworkType.equals("admob_native")) {
                    netWorkType = "admob";
                } else if (mNetworkType.equals("adcolony")) {
                    netWorkType = "adcolony";
                } else if (mNetworkType.equals("vungle")) {
                    netWorkType = "vungle";
                } else if (mNetworkType.equals("unity")) {
                    netWorkType = "unity";
                } else if (mNetworkType.equals("applovin_sdk")) {
                    netWorkType = "applovin";
                } else if (mNetworkType.equals("ironsource")) {
                    netWorkType = "ironsource";
                } else if (mNetworkType.equals("facebook")) {
                    netWorkType = "facebook";
                } else if (mNetworkType.equals("marketplace")) {
                    netWorkType = "marketplace";
                } else if (mNetworkType.equals("xiaomi")) {
                    netWorkType = "xiaomi";
                } else if (mNetworkType.equals("mtg")) {
                    netWorkType = "mtg";
                } else {
                    netWorkType = mAdResponse.getNetworkType();
                }
            }
        } catch (Exception e) {
            netWorkType = "error";
        }
        return netWorkType;
    }

    public static void setCurrentNetworkRequestUUid(String adunitId, String uuid) {
        if (map_network_request_uuid == null) {
            map_network_request_uuid = new HashMap<>();
        }
        map_network_request_uuid.put(adunitId, uuid);
    }

    /**
     * Returns null when the unit has no recorded request id, and "" only if the lookup throws.
     */
    public static String getCurrentNetworkRequestUUid(String adunitId) {
        String result = "";
        try {
            if (map_network_request_uuid == null) {
                map_network_request_uuid = new HashMap<>();
            }
            result = map_network_request_uuid.get(adunitId);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
        }
        return result;
    }

    public static void MarkAdUnit_TS_StartLoad(String adUnitId) {
        if (map_adunit_ts_startLoad == null) {
            map_adunit_ts_startLoad = new HashMap<>();
        }
        map_adunit_ts_startLoad.put(adUnitId, System.currentTimeMillis());
    }

    /**
     * Milliseconds since the unit's last MarkAdUnit_TS_StartLoad, e.g. a start at 1000 and a call
     * at 3500 give 2500. With no start recorded, unboxing the null start throws and the result
     * stays 0.
     */
    public static Long GET_Time_COST(String adUnitId) {
        Long cost = 0L;
        try {
            Long end = System.currentTimeMillis();
            Long startTs = map_adunit_ts_startLoad.get(adUnitId);
            cost = end - startTs;
        } catch (Exception e) {
        }
        return cost;
    }

    public static void mark_video_play_finish(String adUnitId, Boolean isFinish) {
        if (map_mark_video_play_finish == null) {
            map_mark_video_play_finish = new HashMap<>();
        }
        map_mark_video_play_finish.put(adUnitId, isFinish);
    }

    /**
     * Returns the stored flag, or null for a unit never marked, since the map's get is returned as
     * is.
     */
    public static Boolean id_video_play_finish(String adUnitId) {
        Boolean result = false;
        try {
            result = map_mark_video_play_finish.get(adUnitId);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Starts a missing count at 0, so the first response after a load start gives 1.
     */
    public static void add_count_to_map_water_fall(String adUnitId) {
        try {
            if (map_water_fall == null) {
                map_water_fall = new HashMap<>();
            }
            Integer load_count = map_water_fall.get(adUnitId);
            if (load_count == null) {
                load_count = 0;
            }
            load_count = load_count + 1;
            map_water_fall.put(adUnitId, load_count);
        } catch (Exception e) {
            Log.i(TAG, "Err-add_count_to_map_water_fall");
        }
    }

    /**
     * Appends to the array already stored for the request id or starts a new one, so failures from
     * several adapters of one load collect in order.
     */
    public static void addAdapterError(String mRequestUUid, JSONObject mAdapterFailure) {
        try {
            if (mapAdapterError == null) {
                mapAdapterError = new HashMap<>();
            }
            JSONArray mJSONArray = new JSONArray();
            if (mapAdapterError.containsKey(mRequestUUid)) {
                mJSONArray = mapAdapterError.get(mRequestUUid);
            }
            mJSONArray.put(mAdapterFailure);
            mapAdapterError.put(mRequestUUid, mJSONArray);
        } catch (Exception e) {
            Log.e(TAG, "addAdapterError---Error");
        }
    }

    /**
     * Returns the stored array itself, or an empty new array when nothing was recorded for the
     * request id.
     */
    public static JSONArray getAdapterErrString(String requestUUid) {
        JSONArray mJSONArray = new JSONArray();
        try {
            if (mapAdapterError != null) {
                if (mapAdapterError.containsKey(requestUUid)) {
                    mJSONArray = mapAdapterError.get(requestUUid);
                }
            } else {
                mJSONArray = new JSONArray();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAdapterErrString---ERROR");
            e.printStackTrace();
        }
        return mJSONArray;
    }

    /**
     * Returns 0 for an unknown unit or a missing map, otherwise the responses counted since the
     * unit's last load start.
     */
    public static int get_count_in_map_water_fall(String adUnitId) {
        Integer result = 0;
        try {
            if (map_water_fall != null) {
                result = map_water_fall.get(adUnitId);
                if (result == null) {
                    return 0;
                }
            } else {
                Log.i(TAG, "Err-get_count_in_map_water_fall===is null");
            }
        } catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }
        return result;
    }

    /**
     * Removes the entry instead of storing 0; get_count_in_map_water_fall and
     * add_count_to_map_water_fall both treat a missing entry as 0.
     */
    public static void reset_count_to_map_water_fall(String adUnitId) {
        try {
            if (map_water_fall != null) {
                map_water_fall.remove(adUnitId);
            }
        } catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }
    }

    /**
     * Returns the advertising identifier, passing MoPub's personal-information consent state to
     * getIdentifier, or null when metadata is missing or any step throws.
     */
    public static String getDeviceID() {
        try {
            final ClientMetadata clientMetadata = ClientMetadata.getInstance();
            if (clientMetadata != null) {
                final AdvertisingId advertisingInfo = clientMetadata.getMoPubIdentifier().getAdvertisingInfo();
                return advertisingInfo.getIdentifier(MoPub.canCollectPersonalInformation());
            }
        } catch (Exception ee) {

        }
        return null;
    }

    //bid_price=1549960021%26bid_price%3D%24%7BAUCTION_PRICE%7D%26
    public static String getPriceFromAdResponse(AdResponse mAdResponse, String key) {
        try {
            return getPriceFromAdResponse(mAdResponse.getClickTrackingUrl(), key);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * The key is put into the regex unescaped and the lazy group stops at the first "%26" after
     * "key%3D"; only the first match counts. The substring drops the key and "%3D" in front and
     * "%26" at the end, e.g. "...bid_price%3D1.25%26..." with key "bid_price" gives "1.25". A null
     * or empty URL, or no match, returns null.
     */
    public static String getPriceFromAdResponse(String clickTrackingUrl, String key) {
        String result = null;
        if ((clickTrackingUrl != null) && (clickTrackingUrl.length() > 0)) {
            String regex = key + "%3D(.*?)%26";
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(clickTrackingUrl);
            if (m.find()) {
                String match = m.group(0);
                result = match.substring(key.length() + 3, match.length() - 3);
            }
        }
        return result;
    }

    /**
     * Callback that receives events when sendEventBySDk is true; register it through
     * mAdsEventInterface. Each call gets the event name and its parameter map.
     */
    public static interface AdsEventInterface {
        public void onEvent(String evName, Map msg);
    }

}
