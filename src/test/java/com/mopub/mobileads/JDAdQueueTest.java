package com.mopub.mobileads;

import android.app.Activity;
import android.os.Looper;

import com.branelin.BraneLinSDK;
import com.mopub.jlog.JDAdMasterManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.StubBackend;
import testsupport.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the ad queue (JDAdMasterManager) and the JD managers, with the ad events taken from the
 * AdsEventInterface of initAds. Config: rewarded rv_lo (1.0), rv_hi (3.0), rv_fail (9.0, the ad
 * server has no line item for it), interstitial int_a (1.5); waitTime 3 s. Methods run in name
 * order: t1 needs the refresh that init scheduled (the looper is reset after each test), t9 starts
 * the queue a second time.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JDAdQueueTest {
    private static final List<Map> events = new ArrayList<>();
    private static final List<String> answers = new ArrayList<>();
    private static StubBackend backend;

    private static String unit(String id, String code, double price) {
        return "{adunitId: " + id + ", placements: [{network: toutiao, placement: " + code + ", price: " + price + "}]}";
    }

    private static String ad(String cls, String code) {
        return "[{networkType: custom_native, customEventClassName: com.bytedance.Chuanshanjia" + cls + ", serverExtras: {codeid: " + code + "}}]";
    }

    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, List<String> into, String prefix) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            into.add(prefix + m.getName() + " " + (a[0] instanceof MoPubInterstitial ? "" : a[0]));
            return null;
        });
    }

    @Before
    public void startOnce() throws Exception {
        if (backend == null) {
            backend = TestHost.startBackend(new JSONObject("{config: {q_1: {ruleName: qr, waitTime: 3000, reward: ["
                    + unit("rv_lo", "c_lo", 1.0) + "," + unit("rv_hi", "c_hi", 3.0) + "," + unit("rv_fail", "c_f", 9.0)
                    + "], interstitial: [" + unit("int_a", "c_ia", 1.5) + "]}}, mopub: {rv_lo: " + ad("RewardedVideo", "c_lo")
                    + ", rv_hi: " + ad("RewardedVideo", "c_hi") + ", int_a: " + ad("Interstitial", "c_ia") + "}}").toString());
            MoPubRewardedVideos.setGameRewardedVideoListener(recorder(MoPubRewardedVideoListener.class, answers, ""));
            BraneLinSDK.initAds(Robolectric.buildActivity(Activity.class).setup().get(), "q_1", "chan", (ev, m) -> {
                m.put("ev", ev);
                if (ev.equals("MopubStartPlayAd")) { // what the queue offers while this unit shows
                    m.put("offered", JDAdMasterManager.getSuitableToReturn("probe", (String) m.get("adType")));
                }
                synchronized (events) {
                    events.add(m);
                }
            });
            // answered at once, before any unit is ready
            JDRewardManager.loadRewardedVideo("early", null);
        }
        TestHost.idleUntil(() -> count("MopubFailLoadAd", "rv_fail") > 0);
        allReady();
    }

    @After
    public void allReady() throws Exception {
        TestHost.idleUntil(() -> JDAdMasterManager.getCacheStatus(null, null, "reward").size() == 2
                && JDAdMasterManager.getCacheStatus(null, null, "interstitial").size() == 1);
    }

    private static List<Map> events(String ev, String unit) {
        List<Map> found = new ArrayList<>();
        synchronized (events) {
            for (Map m : events) {
                if (m.get("ev").equals(ev) && (unit == null || unit.equals(m.get("adUnitId")))) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    private static Map last(String ev, String unit) {
        List<Map> found = events(ev, unit);
        return found.get(found.size() - 1);
    }

    private static int count(String ev, String unit) {
        return events(ev, unit).size();
    }

    // a failed unit (MopubFailLoadAd) is loaded again only after its wait time (by the 10 s refresh); a ready one is left alone; a closed one is loaded again
    @Test
    public void t1ReloadRules() throws Exception {
        assertEquals(1, count("MopubStartLoadAd", "rv_fail"));
        Map fail = last("MopubFailLoadAd", "rv_fail");
        assertEquals("NO_FILL", fail.get("reason"));
        assertEquals(2, fail.get("errorStep"));
        assertEquals("qr", fail.get("ruleName"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, count("MopubStartLoadAd", "rv_fail"));
        Thread.sleep(3100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, count("MopubStartLoadAd", "rv_fail"));
        assertEquals(1, count("MopubStartLoadAd", "rv_hi"));
        TestHost.idleUntil(() -> count("MopubFailLoadAd", "rv_fail") == 2);

        MoPubRewardedVideos.showRewardedVideo("menu");
        TestHost.idleUntil(() -> count("MopubStartLoadAd", "rv_hi") == 2);
        assertEquals(1, count("MopubClosePlayAd", "rv_hi"));
        assertEquals(1, count("MopubStartLoadAd", "rv_lo"));
    }

    // best ready unit by price for the entry; cache status of ready units of the type; a showing unit is not offered, none ready -> null
    @Test
    public void t2SuitableUnit() throws Exception {
        assertEquals("rv_hi", JDAdMasterManager.getSuitableToReturn("e1", "reward"));
        assertEquals("e1", JDAdMasterManager.getEntryFromTemReferenceMap("rv_hi"));
        int plays = count("MopubClosePlayAd", null);
        MoPubRewardedVideos.showRewardedVideo("e1");
        assertTrue(MoPubInterstitial.ShowInterstitial("e2"));
        TestHost.idleUntil(() -> count("MopubClosePlayAd", null) == plays + 2);
        Map video = last("MopubStartPlayAd", "rv_hi");
        assertEquals("e1", video.get("AdEntrance"));
        assertEquals(3.0, video.get("placementPrice"));
        Map<String, Double> ready = new HashMap<>();
        ready.put("rv_hi", 3.0);
        ready.put("rv_lo", 1.0);
        assertEquals(ready, video.get("cacheStatus"));
        assertEquals("rv_lo", video.get("offered"));
        Map interstitial = last("MopubStartPlayAd", "int_a");
        assertEquals("e2", interstitial.get("AdEntrance"));
        assertTrue(interstitial.containsKey("offered"));
        assertNull(interstitial.get("offered"));
    }

    // loadRewardedVideo answers at once: NO_FILL before any unit is ready, success when one is
    @Test
    public void t3RewardManagerAnswersAtOnce() {
        assertEquals("onRewardedVideoLoadFailure early", answers.get(0));
        JDRewardManager.loadRewardedVideo("later", null);
        assertEquals("onRewardedVideoLoadSuccess later", answers.get(answers.size() - 1));
    }

    // shown / dismissed go to the game listener and to the listener cached for the entry; no show for an unknown or empty unit
    @Test
    public void t4InterstitialRouting() throws Exception {
        List<String> got = new ArrayList<>();
        MoPubInterstitial.setGameInterstitialListener(recorder(MoPubInterstitial.InterstitialAdListener.class, got, "game "));
        JDInterstitalManager.CacheListenerToMap("lvl", recorder(MoPubInterstitial.InterstitialAdListener.class, got, "entry "));
        assertFalse(JDInterstitalManager.showTargetAdunit("lvl", "no_such_unit"));
        assertFalse(JDInterstitalManager.showTargetAdunit("lvl", ""));
        assertTrue(MoPubInterstitial.ShowInterstitial("lvl"));
        TestHost.idleUntil(() -> got.size() == 4);
        assertEquals(Arrays.asList("game onInterstitialShown ", "entry onInterstitialShown ",
                "game onInterstitialDismissed ", "entry onInterstitialDismissed "), got);
    }

    // when the config server fails, MopubGetConfigFailed (useCache true) and the kept copy's units are started
    @Test
    public void t9KeptConfigUsedWhenServerFails() throws Exception {
        int loads = count("MopubStartLoadAd", "int_a");
        BraneLinSDK.RP(backend.url("/gone"));
        JDAdMasterManager.init(BraneLinSDK.sContext);
        TestHost.idleUntil(() -> count("MopubInitSucc", null) == 2);
        Map failed = last("MopubGetConfigFailed", null);
        assertEquals(true, failed.get("useCache"));
        assertEquals("java.lang.Exception: HTTP 404", failed.get("reason"));
        assertEquals(loads + 1, count("MopubStartLoadAd", "int_a"));
    }
}
