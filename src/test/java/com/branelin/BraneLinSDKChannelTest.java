/*
 * Checks that initSDK called with a channel ID starts both ads and analytics. A flushed upload
 * must then carry the channel as puid and the game and run IDs, joined, as cgi.
 */
package com.branelin;

import android.app.Activity;

import com.seldaria.jmdata.AnalyzeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;
import testsupport.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BraneLinSDKChannelTest {
    // initSDK with a channelID: analytics and ads start, and the channel is the uploads' puid
    @Test
    public void initSdkWithChannelId() throws Exception {
        final StubBackend backend = TestHost.startBackend(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BraneLinSDK.initSDK(activity, "12", "run", "chan7");
        // Waits until the shop entry has both a rewarded video and an interstitial ready.
        TestHost.idleUntil(() -> BraneLinSDK.hasRewardedVideo("shop") && BraneLinSDK.hasInterstitial("shop"));
        assertEquals("A", BraneLinSDK.abTag);
        AnalyzeManager.getInstance().sendEventsImmediately(activity);
        TestHost.idleUntil(() -> backend.lastUpload() != null);
        JSONObject upload = backend.lastUpload();
        assertEquals("chan7", upload.getString("puid"));
        // The "12" and "run" passed to initSDK come back joined by an underscore.
        assertEquals("12_run", upload.getString("cgi"));
        String names = "";
        JSONArray events = upload.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            names += events.getJSONObject(i).getString("ev") + " ";
        }
        // Each name is followed by a space, so startsWith checks the first four event names in
        // upload order.
        assertTrue(names, names.startsWith("MopubGetConfigSucc MopubInit MopubInitSucc MopubStartLoadAd"));
    }
}
