/*
 * Unit tests for the static helpers behind the ad logging code, run on Robolectric so that the
 * package manager, system properties and the Android log can be controlled. They cover four
 * groups: ad-network and placement naming from AdResponse line items, prices read from
 * click-tracking URLs, device checks (signature hash, version code, suspect count), and log gating
 * in LManager. They also cover AdapterFailure payloads, JDAdAdunitMessage load rules and the
 * WebUtil signing helpers. Most tests build their input with the line helper, which wraps a JSON
 * line item in an AdResponse for ad unit "unit1".
 */
package com.mopub.jlog;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.bytedance.ChuanshanjiaRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;
import com.seldaria.jmdata.JMData;
import com.seldaria.jmdata.common.model.FingerInfo;
import com.seldaria.jmdata.config.GlobalSettingImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JlogHelpersTest {
    private static final String TOUTIAO = "com.bytedance.ChuanshanjiaRewardedVideo";
    private final Application app = RuntimeEnvironment.getApplication();
    /** A context whose package the package manager doesn't know. */
    private final Context unknownPackage = new ContextWrapper(app) {
        // Lookups of this package name through the package manager fail, so the helpers take their
        // fallback results: "error" from getSh and "1" from getVersionCode.
        @Override
        public String getPackageName() {
            return "no.such.package";
        }
    };

    /**
     * Builds a line item whose click-tracking URL carries bid_price and charge_price as
     * percent-encoded "=" and "&"; putOpt adds nothing for a null value, so a null networkType or
     * class name leaves that key out.
     */
    private static AdResponse line(String networkType, String className, String extras) throws Exception {
        JSONObject item = new JSONObject().put("serverExtras", new JSONObject(extras))
                .put("clickTrackingUrl", "https://ads.example/c?bid_price%3D1.25%26charge_price%3D1.0%26");
        item.putOpt("networkType", networkType).putOpt("customEventClassName", className);
        return new AdResponse("unit1", item);
    }

    /**
     * Lowercase hex digest of the UTF-8 text, two digits per byte, used to build expected
     * signatures.
     */
    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // getNetworkType, getNetworkTypeFromClassName and getPlacementId per network kind
    @Test
    public void networkTypeAndPlacement() throws Exception {
        // For custom_native the class name decides: a known class maps to a network name, and an
        // unknown one (next lines) comes back unchanged.
        assertEquals("toutiao", LManager.getNetworkType(line("custom_native", TOUTIAO, "{}")));
        assertEquals("admob", LManager.getNetworkType(line("custom_native", "com.mopub.mobileads.GooglePlayServicesBanner", "{}")));
        assertEquals("x.Other", LManager.getNetworkType(line("custom_native", "x.Other", "{}")));
        // With no class name the result is "null_" followed by the networkType.
        assertEquals("null_custom_native", LManager.getNetworkType(line("custom_native", null, "{}")));
        // Other network types are mapped to a network name or, like new_net, passed through as
        // they are.
        assertEquals("admob", LManager.getNetworkType(line("admob_native", null, "{}")));
        assertEquals("applovin", LManager.getNetworkType(line("applovin_sdk", null, "{}")));
        assertEquals("new_net", LManager.getNetworkType(line("new_net", null, "{}")));
        assertEquals("adnull", LManager.getNetworkType(null));
        // A missing networkType gives "error" even though the class name is a known one.
        assertEquals("error", LManager.getNetworkType(line(null, TOUTIAO, "{}")));

        assertEquals("toutiao", LManager.getNetworkTypeFromClassName("com.bytedance.ChuanshanjiaInterstitial"));
        assertEquals("facebook", LManager.getNetworkTypeFromClassName("com.mopub.mobileads.FacebookRewardedVideo"));
        // Unlike getNetworkType, an unknown class name gives the fixed text "unknow" here.
        assertEquals("unknow", LManager.getNetworkTypeFromClassName("x.Other"));

        // For admob the placement is read from "adunit" or "adUnitID" depending on the class; an
        // unknown class under admob_native gives "unknow".
        assertEquals("r1", LManager.getPlacementId(line("admob_native", "com.mopub.mobileads.GooglePlayServicesRewardedVideo", "{adunit:r1}")));
        assertEquals("i1", LManager.getPlacementId(line("custom_native", "com.mopub.mobileads.GooglePlayServicesInterstitial", "{adUnitID:i1}")));
        assertEquals("unknow", LManager.getPlacementId(line("admob_native", "x.Other", "{adunit:r1}")));
        assertEquals("945", LManager.getPlacementId(line("custom_native", TOUTIAO, "{codeid:'945'}")));
        // Two-part placements are joined with "-": applicationKey-instanceId for ironsource,
        // codeid-appid for xiaomi; a missing part shows as "null", as in "app-null".
        assertEquals("key-inst", LManager.getPlacementId(line("ironsource", null, "{instanceId:inst,applicationKey:key}")));
        assertEquals("app-null", LManager.getPlacementId(line("vungle", null, "{appId:app}")));
        assertEquals("c-a", LManager.getPlacementId(line("xiaomi", null, "{codeid:c,appid:a}")));
        assertEquals("x.Other", LManager.getPlacementId(line("custom_native", "x.Other", "{}")));
        assertEquals("adnull", LManager.getPlacementId(null));
    }

    // getPriceFromAdResponse, toHexString
    @Test
    public void priceAndHex() throws Exception {
        AdResponse resp = line("custom_native", TOUTIAO, "{}");
        // The price is found by name inside the percent-encoded click-tracking URL; a name that is
        // not there gives null.
        assertEquals("1.25", LManager.getPriceFromAdResponse(resp, "bid_price"));
        assertEquals("1.0", LManager.getPriceFromAdResponse(resp, "charge_price"));
        assertNull(LManager.getPriceFromAdResponse(resp, "asc_price"));
        assertNull(LManager.getPriceFromAdResponse((AdResponse) null, "bid_price"));
        // Each byte becomes two lowercase hex digits, so -1 becomes "ff" and 0 becomes "00".
        assertEquals("0aff00", LManager.toHexString(new byte[]{0x0A, -1, 0}));
        assertNull(LManager.toHexString(null));
    }

    // getSh, getVersionCode, getSuspectCount from the package manager and device properties
    @Test
    public void deviceHelpers() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = pm.getInternalMutablePackageInfo(app.getPackageName());
        // The Signature is built from the hex text, so its bytes are 01 02 ab; the expected value
        // is the MD5 of exactly those bytes.
        info.signatures = new Signature[]{new Signature("0102ab")};
        info.versionCode = 42;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String expected = LManager.toHexString(md5.digest(new byte[]{1, 2, (byte) 0xab}));
        assertEquals(expected, LManager.getSh(app));
        // getSh also keeps its result in the static field sh.
        assertEquals(expected, LManager.sh);
        assertEquals("error", LManager.getSh(unknownPackage));
        assertEquals("42", LManager.getVersionCode(app));
        assertEquals("1", LManager.getVersionCode(unknownPackage));

        // three unset Android system properties (Robolectric sets ro.product.board and ro.hardware), no camera flash, fewer than 7 sensors
        int base = LManager.getSuspectCount(app);
        // The five conditions listed above give at least 5, and other checks may add more.
        assertTrue(base >= 5);
        // A null context drops 2 points, the camera-flash and sensor checks that need a context.
        assertEquals(base - 2, LManager.getSuspectCount(null));
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Having a camera flash removes that condition's point.
        assertEquals(base - 1, LManager.getSuspectCount(app));
        ShadowSystemProperties.override("gsm.version.baseband", "g5123b-97927-220301-B-8210914");
        ShadowSystemProperties.override("ro.build.flavor", "oriole-user");
        ShadowSystemProperties.override("ro.board.platform", "gs101");
        // Setting the three missing properties removes three more points, leaving base - 4.
        assertEquals(base - 4, LManager.getSuspectCount(app));
        ShadowSystemProperties.override("ro.hardware", "NOX_x86");
        // This ro.hardware value adds 10 points on top.
        assertEquals(base - 4 + 10, LManager.getSuspectCount(app));
    }

    // getPuid (a new FingerInfo each call), initLog (JMData started by reflection), log gating
    @Test
    public void puidInitLogAndLogs() throws Exception {
        // With no listener registered, getPuid returns "NULL".
        assertEquals("NULL", LManager.getPuid(app));
        FingerInfo.setSetPuidListner(context -> "puid-42");
        try {
            assertEquals("puid-42", LManager.getPuid(app));
        } finally {
            // Clearing the listener in finally keeps the static listener from leaking into later
            // tests.
            FingerInfo.setSetPuidListner(null);
        }

        // Points the JMData upload host at a local address before initLog starts JMData.
        System.setProperty("jmdata.upload.host", "http://127.0.0.1:9/analytics/");
        LManager.sendEventBySDk = true;
        LManager.initLog("12", "run", "p1", app);
        // initLog clears sendEventBySDk, and the global settings then hold the ids it was given.
        assertFalse(LManager.sendEventBySDk);
        GlobalSettingImpl settings = GlobalSettingImpl.getInstance();
        assertEquals(Arrays.asList("12", "run", "p1"), Arrays.asList(settings.getCpid(), settings.getGameid(), settings.getPuid()));
        // Checks that onEvent can be called once JMData has been started through initLog.
        JMData.onEvent("after_initLog", new HashMap());

        ShadowLog.clear();
        LManager.elog("hidden");
        LManager.oklog("hidden");
        // While showLoadingLog is false, neither elog nor oklog writes anything.
        assertTrue(ShadowLog.getLogsForTag("LManager").isEmpty());
        LManager.showLoadingLog = true;
        try {
            char[] longLine = new char[4001];
            Arrays.fill(longLine, 'x');
            LManager.elog("e1");
            // oklog splits on newlines and cuts lines longer than 4000 chars, so this gives "l1",
            // "l2", 4000 x's and then one "x".
            LManager.oklog("l1\nl2\n" + new String(longLine));
        } finally {
            LManager.showLoadingLog = false;
        }
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LManager")) {
            // Messages longer than 10 chars are recorded by their length, so the 4000-char chunk
            // appears as "4000".
            logs.add(item.type + ":" + (item.msg.length() > 10 ? item.msg.length() : item.msg));
        }
        // elog writes at ERROR and each oklog piece at INFO, all under the tag "LManager".
        assertEquals(Arrays.asList(Log.ERROR + ":e1", Log.INFO + ":l1", Log.INFO + ":l2", Log.INFO + ":4000", Log.INFO + ":x"), logs);
    }

    // AdapterFailure.getJsonObj from a line item and from a class + id
    @Test
    public void adapterFailure() throws Exception {
        JSONObject fromLine = AdapterFailure.getJsonObj(line("custom_native", TOUTIAO, "{codeid:'945'}"), MoPubErrorCode.NETWORK_NO_FILL);
        assertEquals("toutiao", fromLine.getString("network"));
        assertEquals("unit1", fromLine.getString("adUnitID"));
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL.getIntCode(), fromLine.getInt("errorCode"));
        assertEquals("NETWORK_NO_FILL", fromLine.getString("errorMSg"));
        // Built from a line item: network name, ad unit id, error code and name, with the server
        // extras under "data".
        assertTrue(fromLine.get("data").toString().contains("945"));

        // Built from a class and a placement id: "data" is a Map holding placement_id, and there
        // is no adUnitID because no line item is given.
        JSONObject fromClass = AdapterFailure.getJsonObj("tp1", MoPubErrorCode.INTERNAL_ERROR, ChuanshanjiaRewardedVideo.class);
        assertEquals("toutiao", fromClass.getString("network"));
        assertEquals("INTERNAL_ERROR", fromClass.getString("errorMSg"));
        assertEquals(MoPubErrorCode.INTERNAL_ERROR.getIntCode(), fromClass.getInt("errorCode"));
        assertEquals("tp1", ((Map) fromClass.get("data")).get("placement_id"));
        assertFalse(fromClass.has("adUnitID"));
    }

    // JDAdAdunitMessage canBeLoad / getCurrentEcpm / printSelf, its JDAdAdLineItems
    @Test
    public void adunitMessage() throws Exception {
        JDAdAdunitMessage unit = new JDAdAdunitMessage(new JSONObject("{adunitId:u1, placements:["
                + "{network:toutiao, placement:p1, placementData:{a:1}, price:2.5}, {network:admob, placement:p2}]}"),
                LManager.AD_TYPE_VIDEO, 3, 5000, JDAdStatus.AD_STATUS_IDLE, 1000);
        // Idle and closed units can always load; load-fail and playback-error units can load only
        // at the later argument 1001, not at 1000.
        for (JDAdStatus status : JDAdStatus.values()) {
            unit.setStatus(status);
            boolean retry = status == JDAdStatus.AD_STATUS_LOAD_FAIL || status == JDAdStatus.AD_STATUS_PLAYBACK_ERROR;
            boolean free = status == JDAdStatus.AD_STATUS_IDLE || status == JDAdStatus.AD_STATUS_CLOSE_ADD;
            assertEquals(status.name(), free, unit.canBeLoad(1000));
            assertEquals(status.name(), free || retry, unit.canBeLoad(1001));
        }
        // The loop leaves the status at the last enum value, which printSelf shows; AD_TYPE_VIDEO
        // is printed as "reward".
        String printed = unit.printSelf();
        for (String part : new String[]{"3", "u1", "reward", "AD_STATUS_PLAYBACK_ERROR"}) {
            assertTrue(printed, printed.contains(part));
        }

        // With no current placement the eCPM is -1.0; a placement with a price gives that price,
        // one without a price gives -1.0, and an unknown id gives 0.01.
        assertEquals(-1.0, unit.getCurrentEcpm(), 0);
        unit.setCurrentPlaceMentID("p1");
        assertEquals(2.5, unit.getCurrentEcpm(), 0);
        unit.setCurrentPlaceMentID("p2");
        assertEquals(-1.0, unit.getCurrentEcpm(), 0);
        unit.setCurrentPlaceMentID("zz");
        assertEquals(0.01, unit.getCurrentEcpm(), 0);

        List<JDAdAdLineItem> items = unit.getOrderlineItems();
        assertEquals(2, items.size());
        // A placement with no placementData gets an empty JSONObject, so length() is 0.
        assertEquals(Arrays.asList("toutiao", "p1", 1, "admob", "p2", 0),
                Arrays.asList(items.get(0).getNetwork(), items.get(0).getPlacement(), items.get(0).getPlacementData().getInt("a"),
                        items.get(1).getNetwork(), items.get(1).getPlacement(), items.get(1).getPlacementData().length()));
    }

    // WebUtil.encrypt (MD5 sign of a map) and encryptSHA256 (nested keys flattened, sorted)
    @Test
    public void webUtilSigns() throws Exception {
        Map<String, String> pairs = new HashMap<>();
        pairs.put("b", "2");
        pairs.put("a", "1");
        // Keys are sorted and joined as k=v with "&", then key=secret is added; the uppercase MD5
        // of that text is stored in the map under "sign".
        WebUtil.encrypt(pairs, "key", "s3");
        assertEquals(hex("MD5", "a=1&b=2&key=s3").toUpperCase(), pairs.get("sign"));
        Map<String, String> untouched = new HashMap<>(pairs);
        WebUtil.encrypt(pairs, " ", "other");
        WebUtil.encrypt(pairs, "key", "null");
        // A blank key name (" ") or the secret "null" leaves the map untouched.
        assertEquals(untouched, pairs);

        JSONObject json = new JSONObject("{b:'x', a:{c:1, d:[true, '', {e:'f'}]}, k:[[7]]}");
        WebUtil.encryptSHA256(json, "secret", "S");
        // Nested keys are flattened with "." and "[i]", the empty string at a.d[1] is dropped, and
        // pairs are sorted before the secret is added; the lowercase SHA-256 goes under "sign".
        assertEquals(hex("SHA-256", "a.c=1&a.d[0]=true&a.d[2].e=f&b=x&k[0][0]=7&secret=S"), json.getString("sign"));
    }

    // putJsonParam, productSign, isBlank
    @Test
    public void webUtilHelpers() throws Exception {
        JSONObject json = new JSONObject();
        // A null value is stored as "" and the same object is returned; a null object gives null.
        assertTrue(json == WebUtil.putJsonParam(json, "k", (String) null));
        assertEquals("", json.getString("k"));
        assertNull(WebUtil.putJsonParam(null, "k", "v"));

        // null, "null" and "NULL" parts are skipped, so "a" and "b" are joined to "ab"; the sign
        // is hex chars 8 to 23 of that MD5, 16 chars in all.
        assertEquals(hex("MD5", "ab").substring(8, 24), WebUtil.productSign("a", null, "null", "NULL", "b"));

        // The text "null" counts as blank just like null, empty and whitespace-only strings.
        for (String blank : new String[]{null, "", "  ", "null"}) {
            assertTrue(blank, WebUtil.isBlank(blank));
        }
        assertFalse(WebUtil.isBlank("x"));
    }
}
