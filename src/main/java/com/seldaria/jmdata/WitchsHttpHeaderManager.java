/*
 * Builds and holds, through one shared instance, the HTTP headers that SDK requests carry. init
 * fills a copy-on-write list with the API version, source tag, host package and version, a
 * fingerprint uid, a per-init unique hash and an encoded fingerprint JSON. It then starts a
 * background advertising-ID lookup that appends an idfa header and rebuilds the fingerprint
 * header. getLogsdkHeaders returns the live list, so readers see later changes.
 */
package com.seldaria.jmdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.seldaria.jmdata.common.ThreadUtil;
import com.seldaria.jmdata.common.model.FingerInfo;
import com.seldaria.jmdata.common.util.AESencryptUtil;
import com.seldaria.jmdata.common.util.Base64;
import com.seldaria.jmdata.common.util.LogUtil;
import com.seldaria.jmdata.common.util.MD5Util;
import com.seldaria.jmdata.config.GlobalSettingImpl;
import com.seldaria.jmdata.getfa.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class WitchsHttpHeaderManager {
	public static final WitchsHttpHeaderManager instance = new WitchsHttpHeaderManager();
	/**
	 * Null until init, so getLogsdkHeaders returns null and the mutating methods throw
	 * NullPointerException if called earlier.
	 */
	private List<Header> logsdk_headerList = null;

	private WitchsHttpHeaderManager() {

	}

	public void init(Context context) {
		initLogsdkHeaders(context);
	}

	/**
	 * Calls the static getPatchPath(Context) of a class looked up by name through reflection. It
	 * reads the returned path as an APK and adds its versionCode and packageName, with a sharesdk-
	 * or paysdk- prefix chosen by isShareSDKHeader. A missing class or method is caught and
	 * logged, leaving the headers unchanged.
	 */
	private void doAmAction(Context context, List<Header> headers, boolean isShareSDKHeader) {
		LogUtil.d("doAmAction---1");
		try {
			Class<?> amClass = Class.forName("com.banana.Interface");
			LogUtil.d("doAmAction---2");

			Method getPatchPath = amClass.getDeclaredMethod("getPatchPath", Context.class);
			getPatchPath.setAccessible(true);

			String path = (String) getPatchPath.invoke(null, context);

			try {
				if (path == null) {
					LogUtil.d("doAmAction---3:path null");
				} else {
					LogUtil.d("doAmAction---3:path:" + path);
				}
				PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(path,
						PackageManager.GET_ACTIVITIES);
				// When no archive info comes back, no header is added; anything thrown in this
				// block is caught by the inner Throwable handler.
				if (pi != null) {
					LogUtil.d("doAmAction---4:pi not null");
					if (isShareSDKHeader) {
						headers.add(new BasicHeader("sharesdk-init-vc", "" + pi.versionCode));
						headers.add(new BasicHeader("sharesdk-init-pkg", pi.packageName));
					} else {
						headers.add(new BasicHeader("paysdk-init-vc", "" + pi.versionCode));
						headers.add(new BasicHeader("paysdk-init-pkg", pi.packageName));
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("doAmAction---5");
		}
	}

	private void initLogsdkHeaders(final Context context) {
		// Each init replaces the list, dropping headers added earlier through addToPaysdkHeaders.
		logsdk_headerList = new CopyOnWriteArrayList<Header>();
		logsdk_headerList.add(new BasicHeader("analytics-sdk-api-version", "1.0"));
		logsdk_headerList.add(new BasicHeader("from", "paysdk"));
		logsdk_headerList.add(new BasicHeader("paysdk-game-pkg", context.getPackageName()));

		// Empty strings are sent when the package lookup fails, so both version headers are added
		// either way.
		String gameVc = "";
		String gameVn = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			if (info != null) {
				gameVc = String.valueOf(info.versionCode);
				gameVn = info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logsdk_headerList.add(new BasicHeader("paysdk-game-vc", gameVc));
		logsdk_headerList.add(new BasicHeader("paysdk-game-vn", gameVn));

		// paysdk-uid paysdk-unique

		FingerInfo finger = FingerInfo.getFinger(context);

		String uid = finger.getUid(context);

		logsdk_headerList.add(new BasicHeader("paysdk-uid", uid));
		// MD5 of the uid joined to the current millis, so the value changes with each init even
		// for the same uid.
		String unique = MD5Util.getMD5String(uid + System.currentTimeMillis());
		logsdk_headerList.add(new BasicHeader("paysdk-unique", unique));
		// header value 如果是汉字则需要转码
		String uinfo = finger.toJson();
		String en_uinfo = Base64.encode(uinfo.getBytes());

		String aesBase64Unifo = null;
		try {
			// When encryption is enabled, the JSON is AES-encrypted and that text is
			// Base64-encoded again. An exception or empty result leaves the value null, which
			// selects the plain Base64 fallback.
			if (GlobalSettingImpl.getInstance().isFingerInfoEncrypt()) {
				String aesUnifo = AESencryptUtil.getDefaultInstance().encrypt(uinfo);
				if (!TextUtils.isEmpty(aesUnifo)) {
					aesBase64Unifo = Base64.encode(aesUnifo.getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("djtest", "ini-header-1");
		}

		Log.e("djtest", "ini-header-1:" + aesBase64Unifo);
		if (TextUtils.isEmpty(aesBase64Unifo)) {
			logsdk_headerList.add(new BasicHeader("paysdk-uinfo", en_uinfo));
			Log.e("djtest", "ini-header-1-add-old");
		} else {
			Log.e("djtest", "ini-header-1-add-new");
			logsdk_headerList.add(new BasicHeader("paysdk-uinfo", aesBase64Unifo));
		}

		// Runs asynchronously, so init returns before any idfa header exists.
		freshIdfaNow(context);

	}

	public List<Header> getLogsdkHeaders() {
		return logsdk_headerList;
	}

	/**
	 * Matches names case-sensitively, removes only the first match and appends, so a replaced
	 * header moves to the end. Removing while iterating works because copy-on-write iterators use
	 * a snapshot.
	 */
	public void addToPaysdkHeaders(Header header) {
		// 替换同名 header
		Iterator<Header> iterator = logsdk_headerList.iterator();
		while (iterator.hasNext()) {
			Header h = iterator.next();
			if (h.getName().equals(header.getName())) {
				logsdk_headerList.remove(h);
				break;
			}
		}
		logsdk_headerList.add(header);
	}

	public void freshIdfaNow(final Context context) {

		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception, such as an unavailable advertising ID, skips every header
					// change, and nothing retries.
					FingerInfo.tmpIdfa = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
					FingerInfo.getFinger(context).setIdfa(FingerInfo.tmpIdfa);
					// The header is appended rather than replaced, so each call to freshIdfaNow
					// adds another paysdk-idfa entry.
					logsdk_headerList.add(new BasicHeader("paysdk-idfa", FingerInfo.tmpIdfa));
					LogUtil.d("InitSDKService idfa: " + FingerInfo.tmpIdfa);
					// Rebuilds paysdk-uinfo so the fingerprint JSON includes the idfa just set.
					freshIdfa(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void freshIdfa(Context context) {
		FingerInfo finger = FingerInfo.getFinger(context);
		// header value 如果是汉字则需要转码
		String uinfo = finger.toJson();
		String en_uinfo = Base64.encode(uinfo.getBytes());

		Iterator<Header> iterator = logsdk_headerList.iterator();
		while (iterator.hasNext()) {
			Header h = iterator.next();
			// Removes the first paysdk-uinfo before the new one is appended below, leaving one
			// fingerprint header after this call.
			if (h.getName().equals("paysdk-uinfo")) {
				logsdk_headerList.remove(h);
				break;
			}
		}

		String aesBase64Unifo = null;
		try {
			if (GlobalSettingImpl.getInstance().isFingerInfoEncrypt()) {
				String aesUnifo = AESencryptUtil.getDefaultInstance().encrypt(uinfo);
				if (!TextUtils.isEmpty(aesUnifo)) {
					aesBase64Unifo = Base64.encode(aesUnifo.getBytes());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("djtest", "ini-header-3");
		}

		// Uses the same choice as init: the encrypted form when it is non-empty, otherwise plain
		// Base64.
		if (!TextUtils.isEmpty(aesBase64Unifo)) {
			Log.e("djtest", "ini-header-3-add-new");
			logsdk_headerList.add(new BasicHeader("paysdk-uinfo", aesBase64Unifo));
		} else {
			Log.e("djtest", "ini-header-3-add-new");
			logsdk_headerList.add(new BasicHeader("paysdk-uinfo", en_uinfo));
		}

	}
}
