/*
 * Robolectric tests for BraneLinSDK.initAds against the TestHost backend. It serves the example
 * data plus an extra rewarded unit, rv_life, whose only line item is LifeEvent. The SDK is started
 * once, on the first test. allReady then waits before and after each test until all five units are
 * cached, so an ad shown in one test is reloaded before the next. Ad events reach the test through
 * the AdsEventInterface lambda and are kept as "event adUnitId ruleName" strings. Other checks
 * read ShadowLog output and drive the main looper.
 */
package com.branelin;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.seldaria.jmdata.config.ApplicationContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** initAds(activity, "12_run", "chan9", listener) on the example data plus rv_life, a unit whose ad has a LifecycleListener. */
@RunWith(RobolectricTestRunner.class)
public class BraneLinInitAdsTest {
    /**
     * Static and thread-safe because it outlives single tests and is filled from the SDK's
     * callbacks. A missing map value appears as the text null.
     */
    private static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Also the run-once flag in startOnce; its static value carries over to later test methods.
     */
    private static Activity activity;
    private static String tagGiven;

    /** A rewarded custom event that loads at once and follows the Activity lifecycle. */
    public static class LifeEvent extends CustomEventRewardedVideo {
        static final List<String> calls = new ArrayList<>();
        static Activity last;
        static final LifecycleListener listener = new LifecycleListener() {
            // onStart also records the Activity, so the test can check it is the one passed to
            // BraneLinSDK.
            public void onStart(Activity a) { calls.add("start"); last = a; }
            public void onResume(Activity a) { calls.add("resume"); }
            public void onPause(Activity a) { calls.add("pause"); }
            public void onStop(Activity a) { calls.add("stop"); }
            public void onDestroy(Activity a) { calls.add("destroy"); }
        };

        protected boolean hasVideoAvailable() { return true; }
        protected void showVideo() { }
        protected LifecycleListener getLifecycleListener() { return listener; }
        protected String getAdNetworkId() { return "life"; }
        protected void onInvalidate() { }
        protected boolean checkAndInitializeSdk(Activity a, Map<String, Object> l, Map<String, String> s) { return true; }
        protected void loadWithSdkInitialized(Activity a, Map<String, Object> l, Map<String, String> s) {
            // Reports success at once for this class and network id "life", so rv_life loads
            // without any network.
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(LifeEvent.class, "life");
        }
    }

    @Before
    public void startOnce() throws Exception {
        if (activity == null) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(TestHost.EXAMPLE_DATA)), "UTF-8"));
            // Adds rv_life, with no placements, to the 12_run reward list. It also gives rv_life
            // one custom_native line item naming LifeEvent, before the backend starts serving the
            // data.
            data.getJSONObject("config").getJSONObject("12_run").getJSONArray("reward")
                    .put(new JSONObject("{adunitId: rv_life, placements: []}"));
            data.getJSONObject("mopub").put("rv_life", new JSONArray(
                    "[{networkType: custom_native, customEventClassName: '" + LifeEvent.class.getName() + "'}]"));
            TestHost.startBackend(data.toString());
            // the game's Soomla hook before the tag is known: initTargetSDK is to call it
            BraneLinSDK.onSoomlaInitSuccess();
            // Saves the listener that is in place after onSoomlaInitSuccess and wraps it. The
            // wrapper records the tag in tagGiven and then passes it on, so abHelpers can check
            // which tag initTargetSDK delivered.
            BraneLinSDK.OnGetAbTagListener soomla = BraneLinSDK.mOnGetAbTagListener;
            BraneLinSDK.mOnGetAbTagListener = tag -> { tagGiven = tag; soomla.getAbTag(tag); };
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            // For example, a load start on rv_life under rule example_rule is stored as
            // "MopubStartLoadAd rv_life example_rule".
            BraneLinSDK.initAds(activity, "12_run", "chan9", (ev, m) -> events.add(ev + " " + m.get("adUnitId") + " " + m.get("ruleName")));
        }
        allReady();
    }

    @After
    public void allReady() throws Exception {
        // The three reward units are rv_unit_a, rv_unit_b and rv_life; the two interstitials are
        // int_unit_a and int_unit_b. Running this after each test as well means nothing is still
        // loading when the next test starts.
        TestHost.idleUntil(() -> JDAdMasterManager.getCacheStatus(null, null, "reward").size() == 3
                && JDAdMasterManager.getCacheStatus(null, null, "interstitial").size() == 2);
    }

    // initAds starts the ads without JMData; every ad event goes to the AdsEventInterface
    @Test
    public void initAdsSendsEveryAdEventToTheInterface() {
        assertNull(ApplicationContextHolder.get());
        // The config success event comes first and carries neither an ad unit nor a rule, hence
        // the two nulls.
        assertEquals("MopubGetConfigSucc null null", events.get(0));
        assertTrue(events.containsAll(Arrays.asList("MopubInit null example_rule", "MopubInitSucc null example_rule")));
        for (String unit : Arrays.asList("rv_unit_a", "rv_unit_b", "rv_life", "int_unit_a", "int_unit_b")) {
            assertTrue(unit, events.contains("MopubStartLoadAd " + unit + " example_rule"));
            assertTrue(unit, events.contains("MopubSuccLoadAd " + unit + " example_rule"));
        }
    }

    // the Activity lifecycle reaches the LifecycleListener of a loaded rewarded custom event
    @Test
    public void lifecycleForwardedToMoPub() {
        // Cleared because the list is static and may hold calls forwarded earlier.
        LifeEvent.calls.clear();
        BraneLinSDK.onStart(activity);
        BraneLinSDK.onResume(activity);
        BraneLinSDK.onPause(activity);
        BraneLinSDK.onStop(activity);
        BraneLinSDK.onDestroy(activity);
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "destroy"), LifeEvent.calls);
        assertSame(activity, LifeEvent.last);
    }

    // A/B helpers: media names, tag listener told by initTargetSDK, Soomla absent only logged, upltv entry
    @Test
    public void abHelpers() {
        assertEquals("branelin", BraneLinSDK.getABMedia("A"));
        assertEquals("upltv", BraneLinSDK.getABMedia("B"));
        // An empty tag maps to "isNull", and a tag other than A or B is returned unchanged.
        assertEquals("isNull", BraneLinSDK.getABMedia(""));
        assertEquals("other", BraneLinSDK.getABMedia("other"));
        assertEquals("A", tagGiven);
        BraneLinSDK.onSoomlaInitSuccess();
        // Called again now that the tag is known. Without the Soomla traceback class on the
        // classpath, the failure only appears as an error log under LManager.
        assertTrue(logged("LManager", Log.ERROR, "setSoomlaTag--Error:com.soomla.traceback.SoomlaTraceback"));
        assertEquals("unkonw", BraneLinSDK.getUPltvGameEntry());
        BraneLinSDK.upltvShowingEntry = "shop";
        assertEquals("shop", BraneLinSDK.getUPltvGameEntry());
        BraneLinSDK.upltvShowingEntry = "";
    }

    // DB() logs the queue decisions, PL() prints the queue table on every change
    @Test
    public void debugSwitchesLogTheQueue() throws Exception {
        BraneLinSDK.DB();
        BraneLinSDK.PL();
        BraneLinSDK.showVideoAd("bonus");
        TestHost.idleUntil(() -> events.contains("MopubClosePlayAd rv_unit_a example_rule"));
        // Both switches are turned off before the assertions so later tests run without the extra
        // logging; the lines checked below are already in ShadowLog.
        JDAdMasterManager.isDebug = JDAdMasterManager.printLoadStatus = false;
        assertTrue(logged("JDAdMasterManager", Log.INFO, "getSuitableToReturn bonus -> rv_unit_a"));
        assertTrue(logged("JDAdMasterManager", Log.INFO, "ModifyAdsQueue rv_unit_a -> AD_STATUS_SHOWING placement:945000001"));
        // Each queue row is padded: index to 4, unit to 30, type to 15 and status to 30
        // characters.
        assertTrue(logged("JDAdMasterManager", Log.INFO, String.format("%-4d %-30s %-15s %-30s", 0, "rv_unit_a", "reward", "AD_STATUS_SHOWING")));
        assertTrue(logged("JDAdMasterManager", Log.INFO, String.format("%-4d %-30s %-15s %-30s", 1, "int_unit_b", "interstitial", "AD_STATUS_LOAD_SUCCESS")));
    }

    // runOnMainThread inline on the main thread, posted from another thread; the delayed one after its delay
    @Test
    public void runOnMainThread() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        BraneLinSDK.runOnMainThread(() -> ran.add("inline"));
        assertEquals(Arrays.asList("inline"), ran);
        Thread other = new Thread(() -> BraneLinSDK.runOnMainThread(() -> ran.add("posted " + BraneLinSDK.isOnMainThread())));
        other.start();
        other.join();
        BraneLinSDK.runOnMainThread(() -> ran.add("delayed"), 500);
        // The posted and the delayed runnables are still waiting, because the main looper runs
        // nothing until the test idles it.
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("inline", "posted true"), ran);
        // After 499 ms the 500 ms runnable is still queued; the one further millisecond below
        // releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(2, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("inline", "posted true", "delayed"), ran);
    }

    /**
     * Matches the tag's log entries on the exact priority and the whole message text.
     */
    private static boolean logged(String tag, int type, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == type && item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
