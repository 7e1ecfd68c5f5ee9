/*
 * End-to-end tests of the JMData analytics SDK, which is initialised once for the class and
 * checked through the events a stub backend receives. Events are first stored locally (stored
 * counts them) and are uploaded either when sendEventsImmediately is called (flush) or once 20 are
 * stored; the backend keeps each event as a JSON object. Tests share that one SDK instance and the
 * backend's growing event list, so each test marks the list size first and looks only at later
 * events (since), or finds the newest event of a name (received). Main-looper time is moved
 * forward by hand to fire heartbeat timers.
 */
package com.seldaria.jmdata;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.seldaria.jmdata.comman.UploadManager;
import com.seldaria.jmdata.common.model.FingerInfo;
import com.seldaria.jmdata.common.util.LogUtil;
import com.seldaria.jmdata.config.JMConfiguration;
import com.seldaria.jmdata.db.StorageManager;
import com.seldaria.jmdata.exception.ApiException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.StubBackend;
import testsupport.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The analytics SDK started once for the class, as a game starts it; events checked as the backend got them. */
@RunWith(RobolectricTestRunner.class)
public class JMDataTest {
    /**
     * Static so the backend and the started SDK stay alive for every test method of the class.
     */
    static StubBackend backend;
    static Context ctx;

    @Before
    public void setUp() throws Exception {
        // JMData.init may run only once (a second call throws LimitException), so setUp does its
        // work only on the first call.
        if (backend != null) {
            return;
        }
        backend = TestHost.startBackend(null);
        ctx = RuntimeEnvironment.getApplication();
        JMConfiguration c = JMConfiguration.init("12", "run");
        c.setAnalyticsUploadHost("https://apigateway.example/prod/");
        c.setPUID("p1");
        JMData.init(ctx, c);
    }

    /**
     * Number of events still held in local storage and not yet uploaded.
     */
    static int stored() {
        return StorageManager.getInstance().getEventNumber();
    }

    /**
     * Scans all received events and keeps the last match, so a name sent more than once yields its
     * newest event; null if none.
     */
    static JSONObject received(String ev) {
        JSONObject last = null;
        for (JSONObject e : backend.events()) {
            if (ev.equals(e.optString("ev"))) {
                last = e;
            }
        }
        return last;
    }

    /**
     * Events received after index mark, the size noted at the start of a test.
     */
    static List<JSONObject> since(int mark) {
        List<JSONObject> all = backend.events();
        return all.subList(mark, all.size());
    }

    /**
     * Forces an upload, then waits until the named event has arrived and storage is empty, so
     * every event stored before it has gone too.
     */
    static void flush(final String last) throws Exception {
        AnalyzeManager.getInstance().sendEventsImmediately(ctx);
        TestHost.idleUntil(() -> received(last) != null && stored() == 0);
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due, such as heartbeat
     * timers.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // init once (no marker file, log level kept); onEvent numbered in call order, stored, uploaded on send, deleted
    @Test
    public void eventsNumberedStoredUploadedDeleted() throws Exception {
        // The SDK was already started in setUp, so a second init must throw LimitException.
        try {
            JMData.init(ctx, JMConfiguration.init("12", "run"));
            fail("second init accepted");
        } catch (TimesCheck.LimitException expected) {
        }
        // The second init did not change the log level.
        assertEquals(LogUtil.Log_Level_Error, LogUtil.getLogLevel());
        Map<String, Object> ext = new HashMap<>();
        ext.put("k", "v");
        ext.put("n", 3);
        JMData.onEvent("j21_a");
        JMData.onEvent("j21_b", ext);
        JMData.onEvent("j21_c");
        TestHost.idleUntil(() -> stored() == 3);
        // Stored events stay local until a send, so nothing has reached the backend yet.
        assertNull(received("j21_a"));
        flush("j21_c");
        JSONObject a = received("j21_a"), b = received("j21_b"), c = received("j21_c");
        // event_index grows by one per event in call order: if a is 5, then b is 6 and c is 7.
        int i = a.getInt("event_index");
        assertEquals(i + 1, b.getInt("event_index"));
        assertEquals(i + 2, c.getInt("event_index"));
        assertEquals("v", b.getString("k"));
        assertEquals(3, b.getInt("n"));
        assertFalse(a.has("k"));
        // Each event has its own log_id, but all of them share the session id.
        assertNotEquals(a.getString("log_id"), c.getString("log_id"));
        assertEquals(a.getString("analyze_session_id"), c.getString("analyze_session_id"));
        // time is in seconds, so it is compared with the current millis divided by 1000, allowing
        // a 60 s margin.
        assertTrue(Math.abs(a.getLong("time") - System.currentTimeMillis() / 1000) < 60);
    }

    // onEventWithJSON keeps params (nested too) and rejects bad JSON / missing or blank "ev";
    // global params carried by later events until removed
    @Test
    public void jsonEventsAndGlobalParams() throws Exception {
        int mark = backend.events().size();
        // These are rejected as unparseable JSON, a blank "ev" and a missing "ev", in that order.
        for (String bad : new String[]{"{bad", "{\"ev\":\" \"}", "{\"a\":1}"}) {
            try {
                JMData.onEventWithJSON(bad);
                fail(bad);
            } catch (ApiException expected) {
            }
        }
        try {
            JMData.setGlobalParams("not json");
            fail();
        } catch (ApiException expected) {
        }
        // An empty string is accepted without an exception, unlike the non-JSON text above.
        JMData.setGlobalParams("");
        JMData.setGlobalParam("g1", "v1");
        Map<String, Object> m = new HashMap<>();
        m.put("g2", 2);
        JMData.setGlobalParams(m);
        // Global params can be a single pair, a Map or JSON text, and nested values are kept.
        JMData.setGlobalParams("{\"g3\":{\"z\":1}}");
        JMData.onEventWithJSON("{\"ev\":\"j21_json\",\"a\":\"A\",\"nested\":{\"x\":[1,2]}}");
        // Removing returns true only when the param was present.
        assertTrue(JMData.removeGlobalParam("g1"));
        assertFalse(JMData.removeGlobalParam("g1"));
        JMData.onEvent("j21_after");
        flush("j21_after");
        List<JSONObject> got = since(mark);
        // Rejected calls store nothing, so only the two valid events arrive.
        assertEquals(2, got.size());
        JSONObject j = got.get(0), after = got.get(1);
        assertEquals("j21_json", j.getString("ev"));
        assertEquals("A", j.getString("a"));
        assertEquals(2, j.getJSONObject("nested").getJSONArray("x").getInt(1));
        assertEquals("v1", j.getString("g1"));
        assertEquals(2, j.getInt("g2"));
        assertEquals(1, j.getJSONObject("g3").getInt("z"));
        // g1 was removed before j21_after, while g2 is still added to it.
        assertFalse(after.has("g1"));
        assertEquals(2, after.getInt("g2"));
        // Clears the remaining globals so later tests' events do not carry them.
        JMData.removeGlobalParam("g2");
        JMData.removeGlobalParam("g3");
    }

    // 20 stored events are uploaded without a send (19 are not); server_time = time + server offset
    @Test
    public void thresholdUploadAndServerTime() throws Exception {
        // server_time can be checked only after the server time has been learned.
        TestHost.idleUntil(() -> UploadManager.getInstance().getServerTime() != 0);
        for (int i = 0; i < 19; i++) {
            JMData.onEvent("j22_" + i);
        }
        TestHost.idleUntil(() -> stored() == 19);
        // With 19 events stored nothing is uploaded.
        assertNull(received("j22_0"));
        // The 20th stored event starts an upload without any send call.
        JMData.onEvent("j22_19");
        TestHost.idleUntil(() -> received("j22_19") != null && stored() == 0);
        JSONObject e = received("j22_0");
        UploadManager um = UploadManager.getInstance();
        // server_time = time + (server time - client time); for example time 100, server 1000 and
        // client 990 give 110.
        assertEquals(e.getLong("time") + um.getServerTime() - um.getClientTime(), e.getLong("server_time"));
    }

    // onResume -> heartbeats at 10 s and +20 s with the running total; onPause stops them
    @Test
    public void heartbeatOnlineTime() throws Exception {
        int mark = backend.events().size();
        JMData.onResume();
        // The first heartbeat comes 10 s after onResume with duration 10; the next comes 20 s
        // later with the running total 30.
        idleFor(10000);
        idleFor(20000);
        JMData.onPause();
        // After onPause, 120 s pass with no further heartbeats.
        idleFor(120000);
        JMData.onEvent("j23_end");
        flush("j23_end");
        List<Long> durations = new ArrayList<>();
        for (JSONObject e : since(mark)) {
            if (e.getString("ev").equals("ONLINE_TIME")) {
                durations.add(e.getLong("duration"));
            }
        }
        assertEquals("[10, 30]", durations.toString());
    }

    // AnalyzeManager's named events stored with their fields; blank optional fields left out
    @Test
    public void namedEvents() throws Exception {
        int mark = backend.events().size();
        AnalyzeManager am = AnalyzeManager.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        am.onUse(ctx, "sword", 2);
        am.onPurchase(ctx, "shop", "gem", 3, 9.5, "gold");
        am.onReward(ctx, 5.5, "daily");
        am.onBegin(ctx, "m1");
        am.onComplete(ctx, "m1");
        am.onFail(ctx, "m2", "boss");
        am.onBackUpSucceed(ctx, "cloud", true);
        am.onBackUpFail(ctx, "cloud", "net", false);
        am.onPinpointInitSuc(ctx, "", "ep1", null);
        am.onFBEnvCompletedTutorial(ctx, true);
        am.onPuidCreateNew(ctx, "pu1");
        am.onOpenIdCreateNew(ctx, " ");
        am.onOpenTokenCreateNew(ctx, "tok");
        am.onActivityResume(activity);
        am.onActivityPause(activity, 2500);
        am.onActivityPause(activity, 4000);
        am.onTimeCollect(ctx, "j24_tc", "page/a?x=1");
        am.onUpdateAccountlevel(ctx, "hero", 7);
        // "update" is the event from onUpdateAccountlevel, the last call, so waiting for it waits
        // for all of them.
        flush("update");
        Map<String, JSONObject> ev = new HashMap<>();
        List<JSONObject> ends = new ArrayList<>();
        for (JSONObject e : since(mark)) {
            // The map keeps the last event of each name, so the two game_end events are collected
            // in their own list.
            ev.put(e.getString("ev"), e);
            if (e.getString("ev").equals("game_end")) {
                ends.add(e);
            }
        }
        // Each of the 18 calls above stores exactly one event.
        assertEquals(18, since(mark).size());
        assertEquals("sword", ev.get("on_use").getString("item_name"));
        assertEquals(2, ev.get("on_use").getInt("item_num"));
        JSONObject p = ev.get("on_purchase");
        assertEquals("shop|gem|3|9.5|gold", p.getString("reason") + "|" + p.getString("item_name") + "|"
                + p.getInt("item_num") + "|" + p.getDouble("res_num") + "|" + p.getString("res_name"));
        assertEquals(5.5, ev.get("on_reward").getDouble("priceInVirtualCurrency"), 0);
        assertEquals("daily", ev.get("on_reward").getString("reason"));
        assertEquals("m1", ev.get("on_begin").getString("missionId"));
        assertEquals("m1", ev.get("on_complete").getString("missionId"));
        assertEquals("boss", ev.get("on_fail").getString("reason"));
        // true gives place "inner" and false gives "global".
        assertEquals("inner", ev.get("on_back_up_succeed").getString("place"));
        assertEquals("global", ev.get("on_back_up_fail").getString("place"));
        assertEquals("net", ev.get("on_back_up_fail").getString("reason"));
        JSONObject pin = ev.get("SDK_pinpoinInitSucceed");
        assertEquals("ep1", pin.getString("endpointid"));
        // The empty appid and null deviceToken are left out rather than sent blank.
        assertFalse(pin.has("deviceToken") || pin.has("appid"));
        // The boolean true is sent as 1.
        assertEquals(1, ev.get("SDK_fbev_completedTutorial").getInt("completed"));
        assertEquals("pu1", ev.get("SDK_puid_create_new").getString("value"));
        // A whitespace-only value is left out.
        assertFalse(ev.get("SDK_openId_create_new").has("value"));
        assertEquals("tok", ev.get("SDK_openToken_create_new").getString("value"));
        assertEquals(activity.toString(), ev.get("game_start").getString("activity"));
        // The first pause after the resume gives 2500 ms as 2 whole seconds; the second, with no
        // resume between, carries no duration.
        assertEquals(2, ends.get(0).getInt("duration"));
        assertFalse(ends.get(1).has("duration"));
        // The query string is cut from the URL.
        assertEquals("page/a", ev.get("j24_tc").getString("url"));
        assertTrue(ev.get("j24_tc").getLong("currentTime") > 0);
        assertEquals(7, ev.get("update").getInt("level"));
        assertEquals("hero", ev.get("update").getString("role_name"));
    }

    // TimeCostCollector start/setUrl/addExt/setSucceedState/end -> one timed event
    @Test
    public void timeCostCollector() throws Exception {
        int mark = backend.events().size();
        long before = System.currentTimeMillis();
        TimeCostCollector t = TimeCostCollector.start("j25_api");
        t.setUrl("/api/list?page=2");
        t.addExt("k", "v");
        t.setSucceedState(false);
        // end(null) sends nothing; only end(ctx) stores the event, so exactly one arrives.
        t.end(null);
        t.end(ctx);
        long after = System.currentTimeMillis();
        flush("j25_api");
        assertEquals(1, since(mark).size());
        JSONObject e = received("j25_api");
        long start = e.getLong("startTime"), end = e.getLong("currentTime");
        // startTime comes from start and currentTime from end, both in millis within the test's
        // window.
        assertTrue(before <= start && start <= end && end <= after);
        // costTime = currentTime - startTime.
        assertEquals(end - start, e.getLong("costTime"));
        assertEquals("/api/list", e.getString("url"));
        // The succeed state is sent as the text "false".
        assertEquals("false", e.getString("resultState"));
        assertEquals("v", e.getString("k"));
    }

    // upload headers built at init and sent with each upload; addToPaysdkHeaders replaces a same-name header
    @Test
    public void uploadHeaders() throws Exception {
        // The header list is built during init; h copies it by name for lookups.
        List<Header> list = WitchsHttpHeaderManager.instance.getLogsdkHeaders();
        Map<String, String> h = new HashMap<>();
        for (Header x : list) {
            h.put(x.getName(), x.getValue());
        }
        assertEquals("1.0", h.get("analytics-sdk-api-version"));
        assertEquals("paysdk", h.get("from"));
        assertEquals(ctx.getPackageName(), h.get("paysdk-game-pkg"));
        assertEquals(FingerInfo.getFinger(ctx).getUid(ctx), h.get("paysdk-uid"));
        // paysdk-unique must be exactly 32 lowercase hex characters.
        assertTrue(h.get("paysdk-unique").matches("[0-9a-f]{32}"));
        // paysdk-uinfo is Base64 text that decodes to more Base64; the outer layer does not show
        // "selfpn" as plain text, and the inner bytes are a whole number of 16-byte blocks.
        String aesText = new String(android.util.Base64.decode(h.get("paysdk-uinfo"), 0), "UTF-8");
        assertFalse(aesText.contains("selfpn"));
        assertEquals(0, android.util.Base64.decode(aesText, 0).length % 16);
        // Keeps the original paysdk-uid header so it can be put back at the end.
        Header uid = null;
        for (Header x : list) {
            if (x.getName().equals("paysdk-uid")) {
                uid = x;
            }
        }
        int size = list.size();
        // A header with an existing name replaces the old one: the size stays the same and the new
        // header sits last.
        WitchsHttpHeaderManager.instance.addToPaysdkHeaders(new BasicHeader("paysdk-uid", "u-x"));
        assertEquals(size, list.size());
        assertEquals("u-x", list.get(size - 1).getValue());
        JMData.onEvent("j26_ev");
        flush("j26_ev");
        // The next upload sends the replaced uid, while the other headers match those built at
        // init.
        Map<String, String> sent = backend.lastUploadHeaders();
        assertEquals("u-x", sent.get("paysdk-uid"));
        assertEquals(ctx.getPackageName(), sent.get("paysdk-game-pkg"));
        assertEquals(h.get("paysdk-uinfo"), sent.get("paysdk-uinfo"));
        assertEquals(h.get("paysdk-unique"), sent.get("paysdk-unique"));
        // a header changed while an upload reads the list, as the idfa task does, leaves the read whole
        for (Header x : WitchsHttpHeaderManager.instance.getLogsdkHeaders()) {
            // Replacing a header while iterating the list must not throw; putting back the
            // original uid also restores it for later tests.
            WitchsHttpHeaderManager.instance.addToPaysdkHeaders(uid);
        }
        assertEquals(size, WitchsHttpHeaderManager.instance.getLogsdkHeaders().size());
    }
}
