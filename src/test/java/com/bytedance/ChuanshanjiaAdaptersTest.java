/*
 * Robolectric tests of the TTAdSdk adapters that MoPub uses as custom events. They cover network
 * initialisation and the interstitial's load, show and invalidate paths. They also cover a
 * rewarded video loaded and shown through MoPubRewardedVideoManager, and MoPub timing out a line
 * item that never answers. setUp resets both the adapter's initSuccess flag and the SDK's private
 * initialised field, so each test starts uninitialised. Idling the main looper shows which
 * callbacks are synchronous and which are posted. The MoPub tests start a TestHost backend and
 * stop it in finally.
 */
package com.bytedance;

import android.app.Activity;
import android.os.Looper;

import com.branelin.BraneLinSDK;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.SdkConfiguration;
import com.mopub.jlog.LManager;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.backend.StubBackend;
import testsupport.TestHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChuanshanjiaAdaptersTest {
    /**
     * Per-test record of callbacks as names or "name:code"; each test gets a new instance, so it
     * starts empty.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Empty local extras, passed to every load.
     */
    private final Map<String, Object> local = new HashMap<>();
    private Activity activity;

    private final CustomEventInterstitialListener interstitialListener = new CustomEventInterstitialListener() {
        public void onInterstitialLoaded() { calls.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode code) { calls.add("failed:" + code); }
        public void onInterstitialShown() { calls.add("shown"); }
        public void onInterstitialClicked() { calls.add("clicked"); }
        public void onInterstitialDismissed() { calls.add("dismissed"); }
    };

    /** A fresh process as far as the Pangle SDK is concerned: not initialised. */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChuanshanjiaAdapterConfiguration.initSuccess = false;
        // initialised is a private static field, hence reflection with a null target.
        Field initialised = TTAdSdk.class.getDeclaredField("initialised");
        initialised.setAccessible(true);
        initialised.setBoolean(null, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> extras(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    // initializeNetwork tells the listener at once and posts the SDK init; a null map starts nothing
    @Test
    public void initializeNetwork() {
        // Records the configuration class's simple name and the status code it reports.
        OnNetworkInitializationFinishedListener listener = (c, code) -> calls.add(c.getSimpleName() + ":" + code);
        ChuanshanjiaAdapterConfiguration config = new ChuanshanjiaAdapterConfiguration();
        config.initializeNetwork(activity, null, listener);
        idle();
        // A null map is rejected with ADAPTER_CONFIGURATION_ERROR, and even after idling no SDK
        // init has run.
        assertEquals(asList("ChuanshanjiaAdapterConfiguration:ADAPTER_CONFIGURATION_ERROR"), calls);
        assertFalse(ChuanshanjiaAdapterConfiguration.initSuccess);

        calls.clear();
        config.initializeNetwork(activity, new HashMap<String, String>(), listener);
        // An empty map is accepted: success is reported synchronously, but initSuccess only turns
        // true once the posted init runs on the main looper.
        assertEquals(asList("ChuanshanjiaAdapterConfiguration:ADAPTER_INITIALIZATION_SUCCESS"), calls);
        assertFalse(ChuanshanjiaAdapterConfiguration.initSuccess);
        idle();
        assertTrue(ChuanshanjiaAdapterConfiguration.initSuccess);
    }

    // codeid from serverExtras -> loaded; show -> shown, dismissed; after onInvalidate show fails (posted)
    @Test
    public void interstitialLoadShowInvalidate() {
        // Initialises the SDK up front and idles, so the posted init has finished before the load.
        ChuanshanjiaAdapterConfiguration.initChuanshanjiaSDK(activity, ChuanshanjiaAdapterConfiguration.AppID, ChuanshanjiaAdapterConfiguration.AppName);
        idle();
        ChuanshanjiaInterstitial ad = new ChuanshanjiaInterstitial();
        ad.loadInterstitial(activity, interstitialListener, local, extras("codeid", "945000011"));
        // The loaded callback is posted, so nothing is recorded before idling.
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(asList("loaded"), calls);
        ad.showInterstitial();
        idle();
        assertEquals(asList("loaded", "shown", "dismissed"), calls);

        calls.clear();
        ad.onInvalidate();
        // After onInvalidate, show still answers, but with a posted NO_FILL failure instead of
        // shown and dismissed.
        ad.showInterstitial();
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(asList("failed:NO_FILL"), calls);
    }

    // empty extras / no codeid / an empty codeid fail at once, a non-Activity context fails posted
    @Test
    public void interstitialLoadErrors() {
        new ChuanshanjiaInterstitial().loadInterstitial(activity, interstitialListener, local, new HashMap<String, String>());
        new ChuanshanjiaInterstitial().loadInterstitial(activity, interstitialListener, local, extras("appid", "5013929"));
        // Both the empty map and a map without codeid fail synchronously with INTERNAL_ERROR.
        assertEquals(asList("failed:INTERNAL_ERROR", "failed:INTERNAL_ERROR"), calls);

        calls.clear();
        // With an Application in place of an Activity the error code is the same, but the failure
        // arrives only after idling.
        new ChuanshanjiaInterstitial().loadInterstitial(activity.getApplication(), interstitialListener, local, extras("codeid", "945000011"));
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(asList("failed:INTERNAL_ERROR"), calls);

        calls.clear();
        new ChuanshanjiaInterstitial().loadInterstitial(activity, interstitialListener, local, extras("codeid", ""));
        // An empty codeid fails synchronously, like a missing one.
        assertEquals(asList("failed:INTERNAL_ERROR"), calls);
    }

    /**
     * Reads the declared field name of owner from target, which is null for a static field, and
     * casts it to type.
     */
    private static <T> T field(Class<?> owner, Object target, String name, Class<T> type) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(target));
    }

    /**
     * Calls the named static method of MoPubRewardedVideoManager with rv_unit_a and returns its
     * result, for example a Boolean for hasVideo.
     */
    private static Object manager(String method) throws Exception {
        // the stand-in's package-private calls behind MoPubRewardedVideos.hasRewardedVideo / showRewardedVideo
        Method m = MoPubRewardedVideoManager.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(null, "rv_unit_a");
    }

    // MoPub loads rv_unit_a (line item 1 without codeid fails, 2 loads after the adapter's own SDK init), shows it
    @Test
    public void rewardedVideoThroughMoPub() throws Exception {
        StubBackend backend = TestHost.startBackend(null);
        final Map<String, Map> events = new HashMap<>();
        // Routes the SDK's ad events into the map by name, so a later event of the same name
        // overwrites the earlier params.
        LManager.sendEventBySDk = true;
        LManager.mAdsEventInterface = (name, params) -> events.put(name, params);
        MoPub.initializeSdk(activity, new SdkConfiguration.Builder().build(), () -> { });
        MoPubRewardedVideoManager.setVideoListener(new MoPubRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String unit) { calls.add("loaded:" + unit); }
            public void onRewardedVideoLoadFailure(String unit, MoPubErrorCode code) { calls.add("failed:" + unit); }
            public void onRewardedVideoStarted(String unit) { calls.add("started:" + unit); }
            public void onRewardedVideoPlaybackError(String unit, MoPubErrorCode code) { calls.add("error:" + unit); }
            public void onRewardedVideoClicked(String unit) { calls.add("clicked:" + unit); }
            public void onRewardedVideoClosed(String unit) { calls.add("closed:" + unit); }
            public void onRewardedVideoCompleted(Set<String> units, MoPubReward reward) { calls.add("completed:" + units + ":" + reward); }
        });
        try {
            MoPubRewardedVideoManager.loadVideo("rv_unit_a", null);
            // Waits for the first rewarded callback of any kind, then checks that it was a load
            // success.
            TestHost.idleUntil(() -> !calls.isEmpty());
            assertEquals(asList("loaded:rv_unit_a"), calls);
            assertTrue(ChuanshanjiaAdapterConfiguration.initSuccess);
            Map loaded = events.get("MopubSuccLoadAd");
            // The single adapterFailure entry is the toutiao line item that failed with
            // INTERNAL_ERROR. The load that counted is placement 945000001, at waterfall level 2.
            assertEquals("toutiao-945000001", loaded.get("loadingSucc"));
            assertEquals(2, loaded.get("waterfallLevel"));
            JSONArray failures = (JSONArray) loaded.get("adapterFailure");
            assertEquals(1, failures.length());
            JSONObject failure = failures.getJSONObject(0);
            assertEquals(MoPubErrorCode.INTERNAL_ERROR.getIntCode(), failure.getInt("errorCode"));
            assertEquals("toutiao", failure.getString("network"));
            assertEquals(true, manager("hasVideo"));

            manager("showVideo");
            idle();
            // Completed carries the set of units and the reward text. Once shown, the unit no
            // longer reports a video.
            assertEquals(asList("loaded:rv_unit_a", "started:rv_unit_a", "completed:[rv_unit_a]:1 金币", "closed:rv_unit_a"), calls);
            assertEquals(false, manager("hasVideo"));

            // a reward that the SDK does not verify is not reported as completed
            Object rewardedAd = field(MoPubRewardedVideoManager.class, null, "sAds", Map.class).get("rv_unit_a");
            // Walks from the manager's static sAds map to the rewarded ad's customEvent, which is
            // the adapter. From there it reaches the adapter's TTRewardVideoAd and that ad's
            // listener, so the SDK's verify callback can be fired by hand.
            Object adapter = field(rewardedAd.getClass(), rewardedAd, "customEvent", Object.class);
            TTRewardVideoAd ttAd = field(ChuanshanjiaRewardedVideo.class, adapter, "mTTRewardVideoAd", TTRewardVideoAd.class);
            field(TTRewardVideoAd.class, ttAd, "listener", TTRewardVideoAd.RewardAdInteractionListener.class).onRewardVerify(false, 1, "金币");
            // onRewardVerify with false adds nothing, so only the four earlier calls remain.
            assertEquals(4, calls.size());
        } finally {
            // Stopped in finally so a failed assertion does not leave the backend running for
            // later tests.
            backend.stop();
        }
    }

    /** A network whose loads never answer. */
    public static class SilentRewardedVideo extends CustomEventRewardedVideo {
        /**
         * No video is ever available and loadWithSdkInitialized reports nothing, so only MoPub's
         * own timeout can end a load.
         */
        protected boolean hasVideoAvailable() { return false; }
        protected void showVideo() { }
        protected LifecycleListener getLifecycleListener() { return null; }
        protected String getAdNetworkId() { return ""; }
        protected void onInvalidate() { }
        protected boolean checkAndInitializeSdk(Activity a, Map<String, Object> l, Map<String, String> s) { return true; }
        protected void loadWithSdkInitialized(Activity a, Map<String, Object> l, Map<String, String> s) { }
    }

    // MoPub times out a line item that never answers after 30 s: the unit fails with NETWORK_TIMEOUT, then the batch finishes
    @Test
    public void silentLineItemTimesOutInMoPub() throws Exception {
        // Rule set q has one reward unit, rv_blank, and its single line item is
        // SilentRewardedVideo, so its load can only end by timing out.
        StubBackend backend = TestHost.startBackend("{config: {q: {ruleName: r, waitTime: 60000, reward: [{adunitId: rv_blank, placements: []}]}},"
                + " mopub: {rv_blank: [{networkType: custom_native, customEventClassName: com.bytedance.ChuanshanjiaAdaptersTest$SilentRewardedVideo, serverExtras: {codeid: '945000001'}}]}}");
        final Map<String, Map> events = new ConcurrentHashMap<>();
        try {
            BraneLinSDK.initAds(activity, "q", "chan", (name, params) -> events.put(name, params));
            // The clock is advanced only once the waterfall has been received, so the line item is
            // already loading.
            TestHost.idleUntil(() -> events.containsKey("MopubNetReturnLoadAd"));
            // Idling 29 s of main-looper time leaves the unit unfinished and the batch open; one
            // more second triggers the timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertFalse(events.containsKey("MopubFailLoadAd"));
            assertFalse(events.containsKey("MopubBatchLoadFinish"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Map failed = events.get("MopubFailLoadAd");
            assertEquals("rv_blank", failed.get("adUnitId"));
            // The single adapter failure records NETWORK_TIMEOUT under the key errorMSg, and the
            // batch finish follows the unit's failure.
            assertEquals(2, failed.get("errorStep"));
            JSONArray failures = (JSONArray) failed.get("adapterFailure");
            assertEquals(1, failures.length());
            assertEquals("NETWORK_TIMEOUT", failures.getJSONObject(0).getString("errorMSg"));
            assertTrue(events.containsKey("MopubBatchLoadFinish"));
        } finally {
            backend.stop();
        }
    }
}
