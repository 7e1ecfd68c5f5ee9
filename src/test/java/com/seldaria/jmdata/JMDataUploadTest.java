/*
 * A single Robolectric test drives the analytics uploader through a timed upload, a run of failed
 * uploads with retries, and a later recovery. The main looper is paused, so the helpers move
 * virtual time forward and read when the next task is due. Uploads follow the jmdata.upload.host
 * system property: first to the stub backend, then to a local server that records each body and
 * answers 503, then back to the backend. The phases must run in order, because each one starts
 * from the events the previous phase left stored.
 */
package com.seldaria.jmdata;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.seldaria.jmdata.comman.Event;
import com.seldaria.jmdata.config.JMConfiguration;
import com.seldaria.jmdata.db.StorageManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.StubBackend;
import testsupport.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The upload timer and the failure path: one init, so one test. */
@RunWith(RobolectricTestRunner.class)
public class JMDataUploadTest {
    /**
     * Static so that the static received helper can read what the current test's backend got.
     */
    static StubBackend backend;

    static int stored() {
        return StorageManager.getInstance().getEventNumber();
    }

    /**
     * optString gives an empty string for an event without "ev", so such entries never match and
     * never throw.
     */
    static boolean received(String ev) {
        for (JSONObject e : backend.events()) {
            if (ev.equals(e.optString("ev"))) {
                return true;
            }
        }
        return false;
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Milliseconds from now until the earliest task queued on the main looper; the test compares
     * this with the upload interval or with RETRY_TIME to tell which timer is pending.
     */
    static long nextMainTaskIn() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    // upload on the stable-interval timer; a failed upload keeps the events (cgi/puid in the body) with
    // try counts raised, retried after RETRY_TIME, dropped at MAX_TRY_TIME; the rest uploaded once the host works
    @Test
    public void timerRetryDropAndRecovery() throws Exception {
        backend = TestHost.startBackend(null);
        final AtomicReference<String> body = new AtomicReference<>();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            // The \A delimiter makes the whole request body one token; each request overwrites the
            // previous body, so only the last one is kept.
            body.set(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A length of -1 sends the 503 with no response body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        final Context ctx = RuntimeEnvironment.getApplication();
        JMConfiguration c = JMConfiguration.init("12", "run");
        // The test expects uploads to reach the address in the system property set by
        // startBackend, not this host.
        c.setAnalyticsUploadHost("https://apigateway.example/prod/");
        c.setPUID("p1");
        JMData.init(ctx, c);
        JMData.setStableUploadInterval(30000);

        JMData.onEvent("t1");
        TestHost.idleUntil(() -> stored() == 1);
        // Sixty virtual seconds cover at least one 30-second tick.
        idleFor(60000);
        TestHost.idleUntil(() -> received("t1") && stored() == 0);
        assertEquals(30000, nextMainTaskIn());
        JMData.setStableUploadInterval(24 * 3600 * 1000);
        // Runs the pending 30-second tick, so that later nextMainTaskIn checks see the retry timer
        // and not this one.
        idleFor(30000);

        System.setProperty("jmdata.upload.host", "http://127.0.0.1:" + down.getAddress().getPort() + "/a/");
        JMData.onEvent("r1");
        TestHost.idleUntil(() -> stored() == 1);
        // The test reads the try count from this same object later, so it expects the stored event
        // to be updated in place.
        final Event r1 = StorageManager.getInstance().getEvents().get(0);
        AnalyzeManager.getInstance().sendEventsImmediately(ctx);
        for (int n = 1; n < 10; n++) {
            final int tries = n;
            TestHost.idleUntil(() -> r1.getTryTimes() == tries && nextMainTaskIn() == AnalyzeManager.RETRY_TIME);
            // Example: r2 is added during pass 5, so two events are stored from pass 6 to pass 9.
            assertEquals(1 + (n > 5 ? 1 : 0), stored());
            if (n == 5) {
                JMData.onEvent("r2");
                TestHost.idleUntil(() -> stored() == 2);
            }
            idleFor(AnalyzeManager.RETRY_TIME);
        }
        TestHost.idleUntil(() -> stored() == 1);
        // The tenth failed try is expected to drop r1.
        assertEquals(10, r1.getTryTimes());
        Event r2 = StorageManager.getInstance().getEvents().get(0);
        assertEquals("r2", r2.getData().getString("ev"));
        // r2 first went out on r1's sixth try, so tries 6 to 10 give it five.
        assertEquals(5, r2.getTryTimes());
        JSONObject sent = new JSONObject(body.get());
        assertEquals("12_run", sent.getString("cgi"));
        assertEquals("p1", sent.getString("puid"));
        // Index 0 holds r1 and index 1 holds r2 in the last failed request.
        assertEquals("r2", sent.getJSONArray("events").getJSONObject(1).getString("ev"));

        System.setProperty("jmdata.upload.host", backend.url("/analytics/"));
        AnalyzeManager.getInstance().sendEventsImmediately(ctx);
        TestHost.idleUntil(() -> received("r2") && stored() == 0);
        // r1 was dropped before the backend came back, so only t1 and r2 ever reached it.
        assertFalse(received("r1"));
        down.stop(0);
        backend.stop();
    }
}
