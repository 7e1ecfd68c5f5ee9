/*
 * Robolectric tests of the game-facing BraneLinSDK calls after a single initSDK(activity, "12",
 * "run") against the TestHost backend. The SDK starts on the first test only. allReady runs before
 * and after every test so that all four units are cached again. Analytics checks go through
 * uploaded, which keeps flushing stored events until the backend has the one wanted. Game
 * callbacks are collected by a fresh Rec in each test that needs them.
 */
package com.branelin;

import android.app.Activity;
import android.os.Looper;

import com.mopub.jlog.JDAdMasterManager;
import com.seldaria.jmdata.AnalyzeManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.StubBackend;
import testsupport.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game's own calls after initSDK(activity, "12", "run") against the stub backend (example data). */
@RunWith(RobolectricTestRunner.class)
public class BraneLinSDKTest {
    /**
     * Null only before the first test; startOnce uses it as the flag for the one-time start.
     */
    private static StubBackend backend;
    private static Activity activity;

    /** Records the game callbacks as "callback entry". */
    static class Rec implements BraneLinRewardedVideoListener, BraneLinInterstitial.BraneLinInterstitialAdListener {
        /**
         * Entries read "callback argument", for example "closed double_coins".
         */
        final List<String> got = new CopyOnWriteArrayList<>();
        public void onRewardedVideoLoadSuccess(String e) { got.add("loaded " + e); }
        public void onRewardedVideoLoadFailure(String e, int c, String m) { got.add("failed " + e); }
        public void onRewardedVideoStarted(String e) { got.add("started " + e); }
        public void onRewardedVideoPlaybackError(String e, int c, String m) { got.add("error " + e); }
        public void onRewardedVideoClicked(String e) { got.add("clicked " + e); }
        public void onRewardedVideoClosed(String e) { got.add("closed " + e); }
        public void onRewardedVideoCompleted(String e) { got.add("completed " + e); }
        public void onInterstitialLoaded(String e) { got.add("loaded " + e); }
        public void onInterstitialFailed(String e, int c, String m) { got.add("failed " + e); }
        public void onInterstitialShown(String e) { got.add("shown " + e); }
        public void onInterstitialClicked(String e) { got.add("clicked " + e); }
        public void onInterstitialDismissed(String e) { got.add("dismissed " + e); }
    }

    @Before
    public void startOnce() throws Exception {
        if (backend == null) {
            backend = TestHost.startBackend(null);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            BraneLinSDK.initSDK(activity, "12", "run");
        }
        allReady();
    }

    /** Every unit loaded again, so nothing is in flight when the looper is reset between tests. */
    @After
    public void allReady() throws Exception {
        // Two rewarded units (rv_unit_a, rv_unit_b) and two interstitials (int_unit_a,
        // int_unit_b). A unit that was just shown counts only once it has loaded again.
        TestHost.idleUntil(() -> JDAdMasterManager.getCacheStatus(null, null, "reward").size() == 2
                && JDAdMasterManager.getCacheStatus(null, null, "interstitial").size() == 2);
    }

    /** Uploads the stored events until the backend holds an event ev whose key has the value. */
    private static JSONObject uploaded(String ev, String key, String value) throws Exception {
        // A one-element array, so the lambda can hand the match back.
        JSONObject[] found = {null};
        TestHost.idleUntil(() -> {
            for (JSONObject e : backend.events()) {
                if (ev.equals(e.optString("ev")) && value.equals(e.optString(key))) {
                    found[0] = e;
                    return true;
                }
            }
            // Each poll that finds nothing flushes stored events again, so an event recorded after
            // the last upload still arrives. The first match in backend order is returned.
            AnalyzeManager.getInstance().sendEventsImmediately(activity);
            return false;
        });
        return found[0];
    }

    // initSDK starts analytics (events reach the collector), fixes tag "A", fetches the config and loads every unit
    @Test
    public void initSdkStartsAnalyticsAndLoadsEveryUnit() throws Exception {
        assertEquals("A", BraneLinSDK.abTag);
        assertFalse(BraneLinSDK.useUpltv);
        // Comparing event_index values checks the order config success, init, init success,
        // whichever upload carried each event.
        int configIndex = uploaded("MopubGetConfigSucc", "ev", "MopubGetConfigSucc").getInt("event_index");
        JSONObject init = uploaded("MopubInit", "ev", "MopubInit");
        assertTrue(configIndex < init.getInt("event_index"));
        assertEquals("example_rule", init.getString("ruleName"));
        assertTrue(init.getInt("event_index") < uploaded("MopubInitSucc", "ev", "MopubInitSucc").getInt("event_index"));
        for (String unit : Arrays.asList("rv_unit_a", "rv_unit_b", "int_unit_a", "int_unit_b")) {
            uploaded("MopubStartLoadAd", "adUnitId", unit);
            uploaded("MopubSuccLoadAd", "adUnitId", unit);
        }
        // Four is the two rewarded units plus the two interstitial units of the example data.
        assertEquals(4, uploaded("MopubBatchLoadFinish", "ev", "MopubBatchLoadFinish").getInt("adunitNumber"));
    }

    // rewarded video by game entry: load answers at once, has, show -> started / completed / closed with the entry
    @Test
    public void rewardedVideoByEntry() throws Exception {
        Rec rec = new Rec();
        BraneLinSDK.setRewardedVideoListener(rec);
        // allReady has already cached the unit, so the load callback fires synchronously and names
        // the game entry, not the ad unit.
        BraneLinSDK.loadRewardedVideo("double_coins");
        assertEquals(Arrays.asList("loaded double_coins"), rec.got);
        assertTrue(BraneLinSDK.hasRewardedVideo("double_coins"));
        BraneLinSDK.showVideoAd("double_coins");
        TestHost.idleUntil(() -> rec.got.contains("closed double_coins"));
        // Every callback carries the entry passed to showVideoAd, and started, completed and
        // closed arrive in that order.
        assertEquals(Arrays.asList("loaded double_coins", "started double_coins", "completed double_coins",
                "closed double_coins"), rec.got);
    }

    // interstitial by game entry: has, show -> shown / dismissed with the entry
    @Test
    public void interstitialByEntry() throws Exception {
        Rec rec = new Rec();
        BraneLinSDK.setInterstitialListener(rec);
        assertTrue(BraneLinSDK.hasInterstitial("level_end"));
        BraneLinSDK.showInterstitialAd("level_end");
        TestHost.idleUntil(() -> rec.got.contains("dismissed level_end"));
        assertEquals(Arrays.asList("shown level_end", "dismissed level_end"), rec.got);
    }

    // BraneLinInterstitial: load answers at once, isReady, show -> shown / dismissed (ad unit id); destroy stops its callbacks
    @Test
    public void braneLinInterstitial() throws Exception {
        Rec rec = new Rec();
        BraneLinInterstitial pause = new BraneLinInterstitial(activity, "pause_menu");
        pause.setLister(rec);
        pause.load();
        // Load reports the name given to the constructor, while shown and dismissed report the ad
        // unit that played, int_unit_a.
        assertEquals(Arrays.asList("loaded pause_menu"), rec.got);
        assertTrue(pause.isReady());
        assertTrue(pause.show());
        TestHost.idleUntil(() -> rec.got.size() == 3);
        assertEquals(Arrays.asList("loaded pause_menu", "shown int_unit_a", "dismissed int_unit_a"), rec.got);
        pause.destroy();
        // After destroy, show still returns true, but idling the main looper adds no callback, so
        // the list stays at three.
        assertTrue(pause.show());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rec.got.size());
    }

    // setUserID: the uid is in the ad events sent after it (not before); an empty uid keeps it
    @Test
    public void userIdInLaterAdEvents() throws Exception {
        BraneLinSDK.setUserID("player7");
        // The empty ID is ignored, so player7 stays in force for the ad shown next.
        BraneLinSDK.setUserID("");
        BraneLinSDK.showInterstitialAd("uid_check");
        assertEquals("player7", uploaded("MopubStartPlayAd", "AdEntrance", "uid_check").optString("uid"));
        // MopubInit was sent during initSDK, before any user ID was set, so it has no uid field.
        assertFalse(uploaded("MopubInit", "ev", "MopubInit").has("uid"));
    }

    // ad lifecycle events reach the analytics backend with the base params and ad fields
    @Test
    public void adEventsReachBackendWithTheirFields() throws Exception {
        BraneLinSDK.showVideoAd("revive");
        JSONObject play = uploaded("MopubStartPlayAd", "AdEntrance", "revive");
        assertEquals("rv_unit_a", play.getString("adUnitId"));
        assertEquals("reward", play.getString("adType"));
        // adSource and adPlacementId come from the line item that filled, toutiao with placement
        // 945000001.
        assertEquals("toutiao", play.getString("adSource"));
        assertEquals("945000001", play.getString("adPlacementId"));
        // bidPrice and chargePrice arrive as strings, while placementPrice is checked as a number.
        assertEquals("2.5", play.getString("bidPrice"));
        assertEquals("2.1", play.getString("chargePrice"));
        assertEquals(2.5, play.getDouble("placementPrice"), 0);
        assertEquals("example_rule", play.getString("ruleName"));
        assertEquals("example_road", play.getString("roadName"));
        assertEquals("example_model", play.getString("adModelName"));
        assertEquals("1.3.17", play.getString("SdkVersion"));
        assertEquals("ANDROID", play.getString("os"));
        assertEquals("rv_unit_a", uploaded("MopubFinishPlayAd", "AdEntrance", "revive").getString("adUnitId"));
        assertTrue(uploaded("MopubClosePlayAd", "AdEntrance", "revive").getBoolean("isFinish"));
        // The waterfall lists both toutiao line items: the first with no placement, the second
        // with placement 945000001.
        assertEquals("[toutiao-null, toutiao-945000001]",
                uploaded("MopubNetReturnLoadAd", "adUnitId", "rv_unit_a").getString("waterfall"));
        JSONObject loaded = uploaded("MopubSuccLoadAd", "adUnitId", "rv_unit_a");
        // Level 2 means the second line item loaded. The first line item's failure is kept in
        // adapterFailure as text holding INTERNAL_ERROR and 5013929.
        assertEquals(2, loaded.getInt("waterfallLevel"));
        assertEquals("toutiao-945000001", loaded.getString("loadingSucc"));
        assertEquals(2.5, loaded.getDouble("placementPrice"), 0);
        String failure = loaded.getString("adapterFailure");
        assertTrue(failure, failure.contains("INTERNAL_ERROR") && failure.contains("5013929"));
    }
}
