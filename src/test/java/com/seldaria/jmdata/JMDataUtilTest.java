/*
 * Robolectric tests of the device fingerprint, log levels, locale, storage sizes and request
 * signing. Static state such as the fingerprint listeners and the default locale is changed inside
 * the tests and is not restored. The fingerprint test sets the Android id, an FG_AV marker file in
 * the cache dir and listeners, then reads what new FingerInfo objects report. The log test checks
 * output through ShadowLog, and the sign checks compare against digests that hex computes locally.
 */
package com.seldaria.jmdata;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.seldaria.jmdata.common.model.FingerInfo;
import com.seldaria.jmdata.common.util.LocaleUtil;
import com.seldaria.jmdata.common.util.LogUtil;
import com.seldaria.jmdata.common.util.StorageUtil;
import com.seldaria.jmdata.common.util.WebUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** FingerInfo and the jmdata utilities, without JMData.init (their caches are first filled here). */
@RunWith(RobolectricTestRunner.class)
public class JMDataUtilTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Overwrites the file; empty text leaves an empty file, which the tests use as a marker.
     */
    static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Lowercase hex of the digest; %02x pads each byte, so 0x0a becomes "0a" and not "a".
     */
    static String hex(String alg, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(alg).digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * A listener that marks the package as new or old and answers false to both VA questions.
     */
    static FingerInfo.SetPrivateDataListener newGamePackage(final boolean isNew) {
        return new FingerInfo.SetPrivateDataListener() {
            public boolean isNewGamePackage(Context c) { return isNew; }
            public boolean isOldGamePackage(Context c) { return !isNew; }
            public boolean isVaDealWith(Context c) { return false; }
            public boolean isInVa(Context c) { return false; }
        };
    }

    // fingerprint JSON round trip, inVa from the FG_AV marker (cached instance), puid and private-data listeners
    @Test
    public void fingerInfo() throws Exception {
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        FingerInfo plain = new FingerInfo(ctx);
        JSONObject json = new JSONObject(plain.toJson());
        assertEquals("notInV", json.getString("inV"));
        assertEquals(ctx.getPackageName(), json.getString("selfpn"));
        // With no listeners set, the uid and the Android id are both expected to read "NULL", even
        // though the Android id was set above.
        assertEquals("NULL", plain.getUid(ctx));
        assertEquals("NULL", plain.getAndroid_id(ctx));
        assertEquals(plain.toJson(), FingerInfo.fromJson(plain.toJson()).toJson());

        File av = new File(ctx.getCacheDir(), "FG_AV");
        write(av, "com.example.app_12");
        // The marker "com.example.app_12" is expected to split at the underscore into the package
        // name and shell version code 12.
        assertEquals("com.example.app", FingerInfo.getVaPn(ctx));
        assertEquals(12, FingerInfo.getVaShellVc(ctx));
        assertSame(FingerInfo.getFinger(ctx), FingerInfo.getFinger(ctx));
        write(av, "");
        // A fresh FingerInfo still reports InV while the file exists, even when the file is empty.
        assertEquals("InV", new JSONObject(new FingerInfo(ctx).toJson()).getString("inV"));
        // The file is now empty, yet the old content is expected, so inVa reads from the
        // FingerInfo cached by getFinger.
        assertEquals("com.example.app_12", FingerInfo.inVa(ctx));

        FingerInfo.setSetPuidListner(c -> "pu9");
        FingerInfo.setSetPrivateDataListener(newGamePackage(false));
        FingerInfo open = new FingerInfo(ctx);
        assertEquals("pu9", open.getUid(ctx));
        assertEquals("aid1", open.getAndroid_id(ctx));
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(gms);
        FingerInfo.setSetPrivateDataListener(newGamePackage(true));
        // With a new game package and a com.google.android.gms package installed, the Android id
        // is expected to be hidden again.
        assertEquals("NULL", new FingerInfo(ctx).getAndroid_id(ctx));
    }

    // the ees/eesdag marker on external storage turns on every log level; setLevel(Log_Level_Debug) prints d/w/e only
    @Test
    public void debugMarkerAndLogLevels() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ees");
        dir.mkdirs();
        write(new File(dir, "eesdag"), "");
        DebugInfoUtil.init(ctx);
        // The marker is expected to raise the level to Info.
        assertEquals(LogUtil.Log_Level_Info, LogUtil.getLogLevel());
        LogUtil.setLevel(LogUtil.Log_Level_Debug);
        // Drops the log lines written so far, so only the five below are compared.
        ShadowLog.clear();
        LogUtil.i("i1");
        LogUtil.v("v1");
        LogUtil.d("d1");
        LogUtil.w("w1");
        LogUtil.e("e1");
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sharesdk")) {
            msgs.add(item.msg);
        }
        // At the Debug level, i and v are expected to be suppressed while d, w and e print.
        assertEquals(Arrays.asList("d1", "w1", "e1"), msgs);
    }

    // LocaleUtil without init, StorageUtil sizes and getStorageInfo, WebUtil signs
    @Test
    public void localeStorageAndSigns() throws Exception {
        Locale.setDefault(new Locale("fr", "CA"));
        assertEquals(new Locale("fr", "CA"), LocaleUtil.getLocale());

        String inner = StorageUtil.getInnerSDcardPath(ctx);
        // Registers 100 total, 30 free and 20 available blocks; the sizes below use the total
        // (100) and the available count (20), not the free count.
        ShadowStatFs.registerStats(inner, 100, 30, 20);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, StorageUtil.getInnerSDcardTotalSize(ctx));
        assertEquals(20L * ShadowStatFs.BLOCK_SIZE, StorageUtil.getInnerSDcardAvailableSize(ctx));
        // A path that does not exist gives 0 rather than an error.
        assertEquals(0, StorageUtil.getSDcardTotalSize("/no/such/dir"));
        JSONObject info = StorageUtil.getStorageInfo(ctx);
        assertEquals(inner, info.getString("innerSDcardPath"));
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, info.getLong("innerSDcardTotalSize"));
        assertEquals(20L * ShadowStatFs.BLOCK_SIZE, info.getLong("innerSDcardAvailableSize"));
        // on a device the app's external cache lies under Android/data of the primary volume, which is no extra card
        final File root = Environment.getExternalStorageDirectory();
        Context device = new ContextWrapper(ctx) {
            @Override
            public File getExternalCacheDir() {
                return new File(root, "Android/data/" + getPackageName() + "/cache");
            }
        };
        // Registers the primary volume at root, so the cache path above falls on the internal
        // volume.
        shadowOf((StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "internal", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        assertEquals(0, StorageUtil.getStorageInfo(device).getJSONArray("extSDcard").length());
        assertEquals(0, StorageUtil.getExtSDcardTotalSize(device));

        List<NameValuePair> md5 = new ArrayList<>(Arrays.<NameValuePair>asList(
                new BasicNameValuePair("b", "2"), new BasicNameValuePair("a", "1")));
        // Copied before encrypt reorders and extends md5.
        List<NameValuePair> sha = new ArrayList<>(md5);
        WebUtil.encrypt(md5, new BasicNameValuePair("key", "s3"));
        // Example: the pairs are sorted by name into a=1&b=2, the key pair is appended, and the
        // MD5 digest in uppercase hex is added as sign; the key pair itself is not added to the
        // list.
        assertEquals("[a=1, b=2, sign=" + hex("MD5", "a=1&b=2&key=s3").toUpperCase() + "]", md5.toString());
        WebUtil.encryptSHA256(sha, new BasicNameValuePair("secret", "s3"));
        // The same scheme with the secret pair, but the SHA-256 sign stays in lowercase.
        assertEquals("[a=1, b=2, sign=" + hex("SHA-256", "a=1&b=2&secret=s3") + "]", sha.toString());
        // Both null and the text "null" are expected to be skipped, so only "xy" is hashed and the
        // middle 16 hex characters are kept.
        assertEquals(hex("MD5", "xy").substring(8, 24), WebUtil.productSign("x", null, "null", "y"));
    }
}
