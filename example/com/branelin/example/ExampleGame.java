/*
 * Runs a scripted game session against the stub backend and prints what happens. It points the
 * analytics upload host and the ad settings at the backend and registers global listeners that
 * print every callback and record the last closed entry. It then initializes the SDK and waits
 * until both ad types report ready. Next it shows two rewarded videos, one interstitial and a
 * standalone interstitial object, blocking after each show until the matching close. Last, it logs
 * an event and a resumed-then-paused session, waits for an ONLINE_TIME event to reach the backend,
 * and prints every event the backend stored.
 */
package com.branelin.example;

import android.app.Activity;
import android.os.Looper;

import com.branelin.BraneLinInterstitial;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.seldaria.jmdata.AnalyzeManager;
import com.seldaria.jmdata.JMData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import stub.backend.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example game. It does the host's part under Robolectric (an Activity, the stub backend on a
 * free port, the settings pointed at it), then makes a game's own calls and prints what comes
 * back. Started by the README's example command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Holds the entry named by the latest rewarded close or interstitial dismiss on the global
     * listeners; each wait after a show compares it with the entry just shown.
     */
    private static String closed = "";

    private static void print(String line) {
        System.out.println("game: " + line);
    }

    /** Lets the SDK's background requests finish, running the main looper meanwhile. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls at most 200 times with 50 ms sleeps, so it gives up after about 10 seconds and
        // returns without error even if done never became true. Idling the main looper on each
        // round lets main-thread tasks posted by the SDK, such as callbacks, run under
        // Robolectric.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void play() throws Exception {
        // Port 0 lets the backend pick a free port; backend.url builds addresses on that port.
        final StubBackend backend = StubBackend.start(0, new File("stubs/backend/example-data.json"));
        // GlobalSettingImpl.getUploadHost prefers this property over the configured host, so
        // analytics go to the stub. The trailing slash matters because "time" and "events" are
        // appended to it directly.
        System.setProperty("jmdata.upload.host", backend.url("/analytics/"));
        System.setProperty("mopub.adserver", backend.url("/mopub/ad"));
        BraneLinSDK.RP(backend.url("/config"));
        // setup() drives the Activity through its creation lifecycle, so the SDK gets a running
        // Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BraneLinSDK.setRewardedVideoListener(new BraneLinRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String entry) { print("rewarded loaded for " + entry); }
            public void onRewardedVideoLoadFailure(String entry, int code, String message) { print("rewarded load failed for " + entry + ": " + message); }
            public void onRewardedVideoStarted(String entry) { print("rewarded started for " + entry); }
            public void onRewardedVideoPlaybackError(String entry, int code, String message) { print("rewarded playback error for " + entry); }
            public void onRewardedVideoClicked(String entry) { print("rewarded clicked for " + entry); }
            // Recording the entry here is what ends the wait after each rewarded show.
            public void onRewardedVideoClosed(String entry) { print("rewarded closed for " + entry); closed = entry; }
            public void onRewardedVideoCompleted(String entry) { print("rewarded completed for " + entry + ": reward the player"); }
        });
        BraneLinSDK.setInterstitialListener(new BraneLinInterstitial.BraneLinInterstitialAdListener() {
            public void onInterstitialLoaded(String entry) { print("interstitial loaded for " + entry); }
            public void onInterstitialFailed(String entry, int code, String message) { print("interstitial failed for " + entry); }
            public void onInterstitialShown(String entry) { print("interstitial shown for " + entry); }
            public void onInterstitialClicked(String entry) { print("interstitial clicked for " + entry); }
            public void onInterstitialDismissed(String entry) { print("interstitial dismissed for " + entry); closed = entry; }
        });

        BraneLinSDK.initSDK(activity, "12", "run");
        print("shop_bonus asked for a video before any ad is ready:");
        // Called right after initSDK and before any waiting, so no ad unit has loaded yet.
        BraneLinSDK.loadRewardedVideo("shop_bonus");
        // probe is only a query entry; the wait ends once both checks return true for it, or after
        // the idleUntil timeout.
        idleUntil(() -> BraneLinSDK.hasRewardedVideo("probe") && BraneLinSDK.hasInterstitial("probe"));

        // entry is final so the lambda in the wait can capture it.
        for (final String entry : new String[]{"double_coins", "revive"}) {
            print("hasRewardedVideo(" + entry + ") = " + BraneLinSDK.hasRewardedVideo(entry));
            BraneLinSDK.showVideoAd(entry);
            // Waiting for this entry's close before the next show keeps the two videos from
            // overlapping.
            idleUntil(() -> closed.equals(entry));
        }

        print("hasInterstitial(level_end) = " + BraneLinSDK.hasInterstitial("level_end"));
        BraneLinSDK.showInterstitialAd("level_end");
        idleUntil(() -> closed.equals("level_end"));

        // A standalone interstitial bound to its own entry, with a listener separate from the
        // global one set above.
        BraneLinInterstitial pause = new BraneLinInterstitial(activity, "pause_menu");
        pause.setLister(new BraneLinInterstitial.BraneLinInterstitialAdListener() {
            public void onInterstitialLoaded(String entry) { print("pause_menu interstitial loaded: " + entry); }
            public void onInterstitialFailed(String entry, int code, String message) { print("pause_menu interstitial failed: " + message); }
            public void onInterstitialShown(String entry) { print("pause_menu interstitial shown, ad unit " + entry); }
            public void onInterstitialClicked(String entry) { }
            public void onInterstitialDismissed(String entry) { print("pause_menu interstitial dismissed, ad unit " + entry); }
        });
        pause.load();
        // isReady is read right after load without waiting. The concatenation evaluates isReady
        // before show.
        print("pause_menu isReady = " + pause.isReady() + ", show = " + pause.show());
        idleUntil(() -> closed.equals("pause_menu"));
        pause.destroy();

        JMData.onEvent("level_up", Collections.singletonMap("level", 3));
        JMData.onResume();
        // idleFor advances the Robolectric main-looper clock by 11 seconds between onResume and
        // onPause and runs the tasks that fall due in that span, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        JMData.onPause();
        AnalyzeManager.getInstance().sendEventsImmediately(activity);
        // Stops at the first ONLINE_TIME event the backend has stored, or at the idleUntil
        // timeout.
        idleUntil(() -> {
            for (JSONObject event : backend.events()) {
                if (event.optString("ev").equals("ONLINE_TIME")) {
                    return true;
                }
            }
            return false;
        });

        System.out.println("backend received " + backend.events().size() + " events:");
        for (JSONObject event : backend.events()) {
            // %-3s and %-22s left-align the index and the event name in fixed columns. opt yields
            // null for a missing key, which prints as "null". The waterfall column falls back to
            // waterfallLevel.
            System.out.println(String.format("  #%-3s %-22s adUnitId=%s AdEntrance=%s waterfall=%s",
                    event.opt("event_index"), event.optString("ev"), event.opt("adUnitId"), event.opt("AdEntrance"),
                    event.has("waterfall") ? event.opt("waterfall") : event.opt("waterfallLevel")));
        }
        backend.stop();
    }
}
