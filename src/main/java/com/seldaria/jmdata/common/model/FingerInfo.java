/*
 * Collects a snapshot of device, system, telephony, network, display, storage and app details into
 * one object that is cached per process and can be round-tripped through JSON. The constructor
 * runs initFinger, which fills every field in its own try block, so one failing source never stops
 * the others, and it turns empty or failing values into the string "NULL". Two static listeners
 * and the static tmpIdfa feed into that pass, so they must be set before the first getFinger call
 * to have any effect. A gate computed once at the start decides whether the identifier-like fields
 * are read or forced to "NULL". Serialization and parsing both use reflection over the instance
 * fields, so the field names are the JSON keys.
 */
package com.seldaria.jmdata.common.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.seldaria.jmdata.common.IPublic;
import com.seldaria.jmdata.common.util.FileUtils;
import com.seldaria.jmdata.common.util.LogUtil;
import com.seldaria.jmdata.common.util.NetworkUtil;
import com.seldaria.jmdata.common.util.PackageUtil;
import com.seldaria.jmdata.common.util.StorageUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The no-argument constructor fills nothing and is used only for JSON parsing, while the Context
 * constructor performs the full collection.
 */
public final class FingerInfo implements IPublic {

	/**
	 * Copied into idfa during initFinger, so it only reaches the cached instance if it is assigned
	 * before the first getFinger call.
	 */
	public static String tmpIdfa = null;
	/**
	 * Built by the first getFinger call and then returned unchanged for every later call, whatever
	 * context is passed.
	 */
	private static FingerInfo mInstance;

	/**
	 * Source of uid; when it is unset at collection time, uid becomes "NULL".
	 */
	private static SetPuidListner setPuidListner = null;

	/**
	 * Drives isPrivateDataCannotFetch; when it is unset, collection treats private data as not
	 * fetchable.
	 */
	private static SetPrivateDataListener setPrivateDataListener = null;

	String screensize; // 屏幕尺寸
	String screendensity; // 屏幕密度
	String uid; // 当前账号
	String model; // 机型
	String brand; // 品牌
	String android_id; // Settings.Secure.ANDROID_ID 系统内部db值

	String os_release; // android版本
	String os_bid; // 编译版本ID
	String min_sdk; // sdkversion 的值
	String manufacturer; // 厂商
	String product; // 产品代码
	String cpu_abi; // CPU的abi
	String rom_display; // rom 系统版本号
	String device; // device
	String fingerprint; // rom 完整版本
	String serialno; // android进程运行配置信息中的序列号
	String imei; // 手机唯一标示：Device Id（imei）
	String imsi; // 手机唯一标示： Subscriber Id
	String dsws; // 手机软件版本号
	String phonenum; // 手机号
	String phonetype; // 手机类型
	String simserialnumber; // 唯一的手机标识、SimSerialNumber
	String simcountryiso; // 运营商所在国，类似CN
	String simoperator; // 运营商编号，类似“46000”
	String simoperatorname; // 运营商名字，类似“中国移动”
	String simstate; // sim状态
	String voicemailnumber; // 语音服务器的号码
	String networkcountryiso; // 运营商所在国
	String networkoperator; // 运营商编号
	String networkoperatorname; // 运营商名字
	String networktype; // 网络类型
	String wifiadess; // WIFI Mac 地址
	String isWifi; // wifi是否已连接
	String bluetoothadess; // 蓝牙 Mac 地址
	String getcid; // 当前基站ID(cellId)
	String getlac; // 接入区域码lac
	String locale; //当前语言

	long innerSDcardTotalSize = 0; // 内部存储卡总大小
	long innerSDcardAvailableSize = 0; // 内部存储卡可用大小
	long extSDcardTotalSize = 0; // 外部存储卡总大小
	long extSDcardAvailableSize = 0; // 外部存储卡可用大小
	String externalStoragePermissionState; // 外部存储卡访问权限的当前状态

	String selfpn; // 包名
	String selfvc; // 版本号
	String country; // 玩家所在国家
	String lang; // 玩家所选的语言

	String idfa; // idfa

	// 扩展字段，字段名会参与JSON序列化
	String zg;
	String zl;
	String zt;

	/**
	 * Never assigned here, so it serializes as 0.0 unless fromJson set it.
	 */
	float mPkgName;
	String board; // Android板卡型号 (例如：p930)
	String bootloader; // Android BootLoader版本 (例如：b02)
	String allow3rdInstall;// 是否允许安装第三方应用商店软件

	// FG_AV字段
	String inV; // 特证串
	boolean isVPN; //当前用户是否是VPN

	//当前手机是否是wifi连接
	public String getWifi() {
		return isWifi;
	}
	public String getBoard() {
		return board;
	}

	public String getBootloader() {
		return bootloader;
	}

	public String getCountry() {
		return country;
	}

	public String getLang() {
		return lang;
	}

	public String getZg() {
		return zg;
	}

	public void setZg(String zg) {
		this.zg = zg;
	}

	public String getZl() {
		return zl;
	}

	public void setZl(String zl) {
		this.zl = zl;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	FingerInfo() {
	}

	public FingerInfo(Context mAppContext) {
		initFinger(mAppContext);
	}

	private void initFinger(Context mAppContext) {
		// Computed once and reused below for android_id, the telephony manager, the Wi-Fi and
		// Bluetooth addresses, and the cell location.
		boolean isPrivateDataCannotFetch = isPrivateDataCannotFetch(mAppContext);
		try {
			brand = android.os.Build.BRAND;
			if(TextUtils.isEmpty(brand)){
				brand = "NULL";
			}
		} catch (Exception e) {
			brand = "NULL";
		}
		try {
			model = android.os.Build.MODEL;
			if(TextUtils.isEmpty(model)){
				model = "NULL";
			}
		} catch (Exception e) {
			model = "NULL";
		}

		try {
			// SystemProperties is a hidden framework class, so it is reached through reflection;
			// any lookup or invoke failure falls into the catch and yields "NULL".
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serialno = (String) (get.invoke(c, "ro.serialno"));
			if(TextUtils.isEmpty(serialno)){
				serialno = "NULL";
			}
		} catch (Exception ignored) {
			serialno = "NULL";
		}
		
		try {
			// Not normalized to "NULL" and stays null if this fails.
			locale = Locale.getDefault().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(isPrivateDataCannotFetch){
			android_id = "NULL";
		}else{
			try {
				android_id = Settings.Secure.getString(mAppContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if(TextUtils.isEmpty(android_id)){
					android_id = "NULL";
				}
			} catch (Exception e) {
				android_id = "NULL";
			}
		}

		try {
			os_release = android.os.Build.VERSION.RELEASE;
			if(TextUtils.isEmpty(os_release)){
				os_release = "NULL";
			}
		} catch (Exception e) {
			os_release = "NULL";
		}
		try {
			min_sdk = android.os.Build.VERSION.SDK;
			if(TextUtils.isEmpty(min_sdk)){
				min_sdk = "NULL";
			}
		} catch (Exception e) {
			min_sdk = "NULL";
		}
		try {
			os_bid = android.os.Build.ID;
			if(TextUtils.isEmpty(os_bid)){
				os_bid = "NULL";
			}
		} catch (Exception e) {
			os_bid = "NULL";
		}
		try {
			manufacturer = android.os.Build.MANUFACTURER;
			if(TextUtils.isEmpty(manufacturer)){
				manufacturer = "NULL";
			}
		} catch (Exception e) {
			manufacturer = "NULL";
		}
		try {
			product = android.os.Build.PRODUCT;
			if(TextUtils.isEmpty(product)){
				product = "NULL";
			}
		} catch (Exception e) {
			product = "NULL";
		}
		try {
			cpu_abi = android.os.Build.CPU_ABI;
			if(TextUtils.isEmpty(cpu_abi)){
				cpu_abi = "NULL";
			}
		} catch (Exception e) {
			cpu_abi = "NULL";
		}
		try {
			rom_display = android.os.Build.DISPLAY;
			if(TextUtils.isEmpty(rom_display)){
				rom_display = "NULL";
			}
		} catch (Exception e) {
			rom_display = "NULL";
		}
		try {
			device = android.os.Build.DEVICE;
			if(TextUtils.isEmpty(device)){
				device = "NULL";
			}
		} catch (Exception e) {
			device = "NULL";
		}
		try {
			fingerprint = android.os.Build.FINGERPRINT;
			if(TextUtils.isEmpty(fingerprint)){
				fingerprint = "NULL";
			}
		} catch (Exception e) {
			fingerprint = "NULL";
		}

		// tm 保持为 null 时，下面各项都会落到 "NULL"
		TelephonyManager tm = null;
		if(isPrivateDataCannotFetch){
			// Overwritten by the imei block below, which ends in "NULL" anyway because tm is null.
			imei = "NULL";
		}else{
			try {
				tm = (TelephonyManager) (mAppContext
						.getSystemService(Context.TELEPHONY_SERVICE));
			} catch (Exception ignored) {
			}
		}

		try {
			imei = tm.getDeviceId();
			if(TextUtils.isEmpty(imei)){
				imei = "NULL";
			}
		} catch (Exception e) {
			imei = "NULL";
		}
		try {
			imsi = tm.getSubscriberId();
			if(TextUtils.isEmpty(imsi)){
				imsi = "NULL";
			}
		} catch (Exception e) {
			imsi = "NULL";
		}

		try {
			dsws = tm.getDeviceSoftwareVersion();
			if(TextUtils.isEmpty(dsws)){
				dsws = "NULL";
			}
		} catch (Exception e) {
			dsws = "NULL";
		}

		try {
			phonenum = tm.getLine1Number();
			if(TextUtils.isEmpty(phonenum)){
				phonenum = "NULL";
			}
		} catch (Exception e) {
			phonenum = "NULL";
		}
		try {
			// Integer.toString never returns an empty string, so only a failing tm call leads to
			// "NULL" here and for simstate and networktype.
			phonetype = Integer.toString(tm.getPhoneType());
			if(TextUtils.isEmpty(phonetype)){
				phonetype = "NULL";
			}
		} catch (Exception e) {
			phonetype = "NULL";
		}
		try {
			simserialnumber = tm.getSimSerialNumber();
			if(TextUtils.isEmpty(simserialnumber)){
				simserialnumber = "NULL";
			}
		} catch (Exception e) {
			simserialnumber = "NULL";
		}
		try {
			simcountryiso = tm.getSimCountryIso();
			if(TextUtils.isEmpty(simcountryiso)){
				simcountryiso = "NULL";
			}
		} catch (Exception e) {
			simcountryiso = "NULL";
		}
		try {
			simoperator = tm.getSimOperator();
			if(TextUtils.isEmpty(simoperator)){
				simoperator = "NULL";
			}
		} catch (Exception e) {
			simoperator = "NULL";
		}
		try {
			simoperatorname = tm.getSimOperatorName();
			if(TextUtils.isEmpty(simoperatorname)){
				simoperatorname = "NULL";
			}
		} catch (Exception e) {
			simoperatorname = "NULL";
		}
		try {
			simstate = Integer.toString(tm.getSimState());
			if(TextUtils.isEmpty(simstate)){
				simstate = "NULL";
			}
		} catch (Exception e) {
			simstate = "NULL";
		}
		try {
			voicemailnumber = tm.getVoiceMailNumber();
			if(TextUtils.isEmpty(voicemailnumber)){
				voicemailnumber = "NULL";
			}
		} catch (Exception e) {
			voicemailnumber = "NULL";
		}
		try {
			networkcountryiso = tm.getNetworkCountryIso();
			if(TextUtils.isEmpty(networkcountryiso)){
				networkcountryiso = "NULL";
			}
		} catch (Exception e) {
			networkcountryiso = "NULL";
		}
		try {
			networkoperator = tm.getNetworkOperator();
			if(TextUtils.isEmpty(networkoperator)){
				networkoperator = "NULL";
			}
		} catch (Exception e) {
			networkoperator = "NULL";
		}
		try {
			networkoperatorname = tm.getNetworkOperatorName();
			if(TextUtils.isEmpty(networkoperatorname)){
				networkoperatorname = "NULL";
			}
		} catch (Exception e) {
			networkoperatorname = "NULL";
		}
		try {
			networktype = Integer.toString(tm.getNetworkType());
			if(TextUtils.isEmpty(networktype)){
				networktype = "NULL";
			}
		} catch (Exception e) {
			networktype = "NULL";
		}

		// Encodes the SDK level, a dash and the grant result, e.g. "30-true" or "30-false" on API
		// 23+, and always "22-true" on an API 22 device where runtime permissions do not exist.
		externalStoragePermissionState = String.valueOf(android.os.Build.VERSION.SDK_INT)+ "-";
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// String concatenation appends the boolean result as "true" or "false".
			externalStoragePermissionState += mAppContext.checkSelfPermission(
					"android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
		}
		else {
			externalStoragePermissionState += "true";
		}

		if(isPrivateDataCannotFetch){
			wifiadess = "NULL";
		}else{
			try {
				WifiManager wm = (WifiManager) (mAppContext
						.getSystemService(Context.WIFI_SERVICE));
				wifiadess = wm.getConnectionInfo().getMacAddress();
				if(TextUtils.isEmpty(wifiadess)){
					wifiadess = "NULL";
				}
			} catch (Exception e) {
				wifiadess = "NULL";
			}
		}
		try {
			// Stored as "1" or "0" instead of the usual "NULL" fallback.
			isWifi = NetworkUtil.isWifiConnected(mAppContext)?"1":"0";
		} catch (Exception e) {
			isWifi = "0";
		}
		if(isPrivateDataCannotFetch){
			bluetoothadess = "NULL";
		}else{
			try {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				bluetoothadess = bluetoothAdapter.getAddress();
				if(TextUtils.isEmpty(bluetoothadess)){
					bluetoothadess = "NULL";
				}
			} catch (Exception e) {
				bluetoothadess = "NULL";
			}
		}

		DisplayMetrics dm = null;
		try {
			dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) mAppContext
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
		} catch (Exception e) {
			// A null dm makes both display blocks below throw, giving "NULL" for size and density.
			dm = null;
		}
		try {
			// Width then height in pixels, e.g. a 1080 by 2340 display gives "1080*2340".
			screensize = (Integer.toString(dm.widthPixels) + "*" + Integer
					.toString(dm.heightPixels));
			if(TextUtils.isEmpty(screensize)){
				screensize = "NULL";
			}
		} catch (Exception e) {
			screensize = "NULL";
		}
		try {
			screendensity = Float.toString(dm.density);
			if(TextUtils.isEmpty(screendensity)){
				screendensity = "NULL";
			}
		} catch (Exception e) {
			screendensity = "NULL";
		}
		if(isPrivateDataCannotFetch){
			getcid = "NULL";
			getlac = "NULL";
		}else{
			try {
				TelephonyManager telManager = (TelephonyManager) mAppContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The cast throws when the cell location is not a GSM location, and
				// getCellLocation can return null; both cases end in "NULL".
				GsmCellLocation gsmCellLocation = (GsmCellLocation) telManager
						.getCellLocation();
				getcid = Integer.toString(gsmCellLocation.getCid());
				if(TextUtils.isEmpty(getcid)){
					getcid = "NULL";
				}
			} catch (Exception e) {
				getcid = "NULL";
			}
			try {
				TelephonyManager telManager = (TelephonyManager) mAppContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				GsmCellLocation gsmCellLocation = (GsmCellLocation) telManager
						.getCellLocation();
				getlac = Integer.toString(gsmCellLocation.getLac());
				if(TextUtils.isEmpty(getlac)){
					getlac = "NULL";
				}
			} catch (Exception e) {
				getlac = "NULL";
			}
		}
		try {
			if(setPuidListner != null){
				// The listener's result is stored as is, so a null or empty return is not replaced
				// with "NULL".
				uid = setPuidListner.getPuid(mAppContext);
			}else{
				uid = "NULL";
			}
		} catch (Exception e) {
			uid = "NULL";
		}
		try {
			board = android.os.Build.BOARD;
			if(TextUtils.isEmpty(board)){
				board = "NULL";
			}
		} catch (Exception e) {
			board = "NULL";
		}

		try {
			bootloader = android.os.Build.BOOTLOADER;
			if(TextUtils.isEmpty(bootloader)){
				bootloader = "NULL";
			}
		} catch (Exception e) {
			bootloader = "NULL";
		}

		try {

			Locale locale = Locale.getDefault();
			country = locale.getCountry();
			lang = locale.getLanguage();
			if(TextUtils.isEmpty(country)){
				country = "NULL";
			}
			if(TextUtils.isEmpty(lang)){
				lang = "NULL";
			}
		} catch (Exception e) {
			country = "NULL";
			lang = "NULL";
		}

		try {
			selfpn = mAppContext.getPackageName();
		} catch (Exception e) {
			selfpn = "NULL";
		}
		try {
			// Depends on selfpn from the previous step; when that step failed, the lookup runs
			// with "NULL" and normally falls into the catch.
			selfvc = String.valueOf(PackageUtil.getPackageInfo(mAppContext,
					selfpn).versionCode);
		} catch (Exception e) {
			selfvc = "NULL";
		}

		try {
			if(tmpIdfa != null){
				idfa = tmpIdfa;
			}else{
				idfa = "NULL";
			}
		} catch (Exception e) {
			//失败不做处理!

		}

		try {
			// Reads the legacy non-market-apps setting with a default of 0, so the value is "0" or
			// "1" in the usual case and "0" when the read throws.
			allow3rdInstall = String.valueOf(Settings.Secure	.getInt(mAppContext.getContentResolver(),	Settings.Secure.INSTALL_NON_MARKET_APPS, 0));
		} catch (Exception e) {
			allow3rdInstall = "0";
		}
		boolean hasMarkerFile = false;

		try{
			// inV is always empty during construction, so this block always runs here.
			if(TextUtils.isEmpty(inV)){
			// Checks the app's data directory by a literal path, then the cache directory; a
			// non-empty file in the cache directory overrides the data directory's content.
			File dataDirAv = new File("/data/data/"+mAppContext.getPackageName(),"FG_AV");
			if(dataDirAv.exists()){
				hasMarkerFile = true;
				try{
					String content = FileUtils.readFileAsString(dataDirAv.getAbsolutePath());
					if(!TextUtils.isEmpty(content)){
						inV = content;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			File cacheAv = new File(mAppContext.getCacheDir(),"FG_AV");
			if(cacheAv.exists()){
				hasMarkerFile = true;
				try{
					String content = FileUtils.readFileAsString(cacheAv.getAbsolutePath());
					if(!TextUtils.isEmpty(content)){
						inV = content;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// With no usable content, "InV" means at least one marker file existed and "notInV"
			// means neither did; "unknow" below covers an unexpected failure.
			if(TextUtils.isEmpty(inV)){
				if(hasMarkerFile){
					inV = "InV";
				}else{
					inV = "notInV";
				}
			}
			}
		}catch(Exception e){
			inV =  "unknow";
		}
		
		try {
			innerSDcardTotalSize = StorageUtil.getInnerSDcardTotalSize(mAppContext);
		} catch (Exception e) {
			innerSDcardTotalSize = 0;
		}
		try {
			innerSDcardAvailableSize = StorageUtil.getInnerSDcardAvailableSize(mAppContext);
		} catch (Exception e) {
			innerSDcardAvailableSize = 0;
		}
		try {
			extSDcardTotalSize = StorageUtil.getExtSDcardTotalSize(mAppContext);
		} catch (Exception e) {
			extSDcardTotalSize = 0;
		}
		try {
			extSDcardAvailableSize = StorageUtil.getExtSDcardAvailableSize(mAppContext);
		} catch (Exception e) {
			extSDcardAvailableSize = 0;
		}
		try {
			// On failure isVPN keeps its default false.
			isVPN = isVpnConnected();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 获取渠道
	 * e: 获取失败
	 * notInV :没有渠道
	 * InV :有标记文件但内容为空
	 * unknow 读取失败
	 * 其余为渠道串
	 * @param context
	 * @return
	 */
	public static String inVa(Context context){
		// Returned as "e" only if building or reading the cached instance throws.
		String channel = "e";
		try{
			// Goes through the cached instance, so the value is whatever was read when the first
			// getFinger call ran.
			channel = getFinger(context).inV;
		}catch(Exception e){
			
		}
		return channel;
	}

	public String getLocale() {
		return locale;
	}
	
	/**
	 * 获取渠道串中的包名部分
	 * null 没有渠道
	 * @param context
	 * @return
	 */
	public static String getVaPn(Context context){
		String pkgName = null;
		try{
			String channel = inVa(context);
			// Filters out the four status words from inVa so only a real marker-file string is
			// split.
			if(!TextUtils.isEmpty(channel) && !channel.equals("e") && !channel.equals("notInV") && !channel.equals("unknow") && !channel.equals("InV")){
				// Takes the text before the first underscore, e.g. "com.demo.app_12" gives
				// "com.demo.app"; a string with no underscore is returned whole.
				pkgName = channel.split("_")[0];
			}
		}catch(Exception e){
			
		}
		return pkgName;
	}
	
	/**
	 * 获取渠道串中的版本号部分
	 * 无渠道 0
	 * @param context
	 * @return
	 */
	public static int getVaShellVc(Context context){
		int shellVc = 0;
		try{
			String channel = inVa(context);
			if(!TextUtils.isEmpty(channel) && !channel.equals("e") && !channel.equals("notInV") && !channel.equals("unknow") && !channel.equals("InV")){
				// Takes the second underscore part as an integer, e.g. "com.demo.app_12" gives 12;
				// a missing or non-numeric part throws and the result stays 0.
				shellVc = Integer.parseInt(channel.split("_")[1]);
			}
		}catch(Exception e){

		}
		return shellVc;
	}

	public static FingerInfo getFinger(Context context) {
		// Not synchronized, so concurrent first calls can each build an instance, and the last one
		// assigned stays cached.
		if (mInstance == null) {
			mInstance = new FingerInfo(context);
		}
		return mInstance;
	}

	/**
	 * Reads fields from the argument, not this, which is why toJson passes itself.
	 */
	public String toJsonStrong(FingerInfo fingerInfo) {
		JSONObject job = new JSONObject();

		for (Field field : FingerInfo.class.getDeclaredFields()) {
			// Static and final fields are skipped, so the shared state and listeners never appear
			// in the JSON.
			if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				String fName = field.getName();
				try {
					// The value is boxed as it stands, so the long sizes, the float and the
					// boolean serialize as JSON numbers and booleans; a null String field leaves
					// its key out.
					job.put(fName, field.get(fingerInfo));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return job.toString();
	}

	public String toJson() {
		return toJsonStrong(this);
	}

	public static FingerInfo FromJsonString(String json) {
		// Uses the empty constructor, so no device data is read and absent keys leave fields at
		// their defaults.
		FingerInfo finger = new FingerInfo();
		try {
			JSONObject job = new JSONObject(json);
			for (Field field : FingerInfo.class.getDeclaredFields()) {
				// Applies the same field filter as toJsonStrong, so a string produced by toJson
				// maps back key by key.
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					String fName = field.getName();
					if (job.has(fName)) {
						Object value = job.get(fName);
						try {
							// The JSON value is assigned without conversion, so a value whose type
							// does not match the field type throws here, which is outside the
							// caught exceptions.
							field.set(finger, value);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return finger;
	}

	public static FingerInfo fromJson(String json) {
		FingerInfo finger = null;
		try {
			// Any exception, including malformed input or a mismatched value type, turns into a
			// null return.
			finger = FromJsonString(json);
		} catch (Exception e) {

		}
		return finger;
	}

	public String getImei(Context mAppContext) {
		// Only re-reads when imei is empty, which after initFinger it never is ("NULL" at worst),
		// so this path matters for instances built by fromJson without an imei key.
		if(TextUtils.isEmpty(imei) && !isPrivateDataCannotFetch(mAppContext)){
			TelephonyManager tm = null;
			try {
				tm = (TelephonyManager) (mAppContext.getSystemService(Context.TELEPHONY_SERVICE));
			} catch (Exception ignored) {
			}
			try {
				imei = tm.getDeviceId();
				if(TextUtils.isEmpty(imei)){
					imei = "NULL";
				}
			} catch (Exception e) {
				imei = "NULL";
			}
		}
		return imei;
	}

	public String getAndroid_id(Context mAppContext) {
		// Same lazy re-read as getImei: runs only when the field is empty and the gate is open.
		if(TextUtils.isEmpty(android_id) && !isPrivateDataCannotFetch(mAppContext)){
			try {
				android_id = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(TextUtils.isEmpty(android_id)){
					android_id = "NULL";
				}
			} catch (Exception e) {
				android_id = "NULL";
			}
		}
		return android_id;
	}

	

	public String getMobileSummary(){
		// Joins four fields with underscores, e.g. "brand_model_operator_uid"; a null field
		// appears as "null".
		return String.format("%s_%s_%s_%s", brand, model, simoperatorname, uid);
	}

	/**
	 * The context is not used; the value comes from the listener at construction time.
	 */
	public String getUid(Context mAppContext) {
		return uid;
	}
	public String getBrand() {
		return brand;
	}
	public String getModel() {
		return model;
	}
	public String getSerialno() {
		return serialno;
	}
	public String getOs_release() {
		return os_release;
	}
	public String getMin_sdk() {
		return min_sdk;
	}
	public String getOs_bid() {
		return os_bid;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public String getProduct() {
		return product;
	}
	public String getCpu_abi() {
		return cpu_abi;
	}
	public String getRom_display() {
		return rom_display;
	}
	public String getDevice() {
		return device;
	}
	public String getFingerprint() {
		return fingerprint;
	}
	public String getImsi() {
		return imsi;
	}
	public String getDsws() {
		return dsws;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public String getPhonetype() {
		return phonetype;
	}
	public String getSimserialnumber() {
		return simserialnumber;
	}
	public String getSimcountryiso() {
		return simcountryiso;
	}
	public String getSimoperator() {
		return simoperator;
	}
	public String getSimoperatorname() {
		return simoperatorname;
	}
	public String getSimstate() {
		return simstate;
	}
	public String getVoicemailnumber() {
		return voicemailnumber;
	}
	public String getNetworkcountryiso() {
		return networkcountryiso;
	}
	public String getNetworkoperator() {
		return networkoperator;
	}
	public String getNetworkoperatorname() {
		return networkoperatorname;
	}
	public String getNetworktype() {
		return networktype;
	}
	public String getWifiadess() {
		return wifiadess;
	}
	public String getBluetoothadess() {
		return bluetoothadess;
	}
	public String getScreensize() {
		return screensize;
	}
	public String getScreendensity() {
		return screendensity;
	}
	public String getGetcid() {
		return getcid;
	}
	public String getGetlac() {
		return getlac;
	}

	public String getExternalStoragePermissionState() {
		return externalStoragePermissionState;
	}
	public float getmPkgName() {
		return mPkgName;
	}

	public String getSelfpn() {
		return selfpn;
	}

	public String getSelfvc() {
		return selfvc;
	}

	public String getIdfa() {
		return idfa;
	}

	private String getGsfId(Context context){
		String gsfid = null;
		// Queries the Google services content provider for its android_id row; a null cursor or no
		// row leaves the result null.
		Cursor c = context.getContentResolver().query(Uri.parse("content://com.google.android.gsf.gservices"), null, null, new String[] { "android_id" }, null);
		if (c != null && c.moveToFirst() && c.getColumnCount() >= 2) {
			try{
				// Parses column 1 as a decimal long and returns it in hex, e.g. "1234567890"
				// becomes "499602d2"; a non-numeric value gives null.
				gsfid = Long.toHexString(Long.parseLong(c.getString(1)));
			}catch (NumberFormatException e){
				return gsfid;
			}finally{
				c.close();
			}
		}
		return gsfid;
	}

	private String getLoggingId(Context context){
		String logging_id2 = "";
		// Looks up the logging_id2 row by name in the partner settings provider and returns the
		// value column.
		Cursor c = context.getContentResolver().query(Uri.parse("content://com.google.settings/partner"), new String[] { "value" }, "name=?", new String[] { "logging_id2" }, null);
		if (c != null && c.moveToNext()){
			logging_id2 = c.getString(0);
		}
		// An empty string, not null, means no row was found or the cursor was null.
		return logging_id2;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}
	
	private boolean isPrivateDataCannotFetch(Context context){
		// 未设置监听时默认不采集隐私数据
		boolean cannotFetch = true;
		// With a listener, private data is blocked only when the package counts as new and the
		// Google Play services package is found; otherwise it is fetched.
		if(null != setPrivateDataListener){
			boolean isNewGamePackage = setPrivateDataListener.isNewGamePackage(context);
			boolean isGoogleServiceReachAble = isGoogleServiceReachAble(context);
			LogUtil.d("isPrivateDataCannotFetch:isNewGamePackage" + (isNewGamePackage ? "1" : "0"));
			LogUtil.d("isPrivateDataCannotFetch:isGoogleServiceReachAble" + (isGoogleServiceReachAble ? "1" : "0"));
			// Calls both checks again instead of reusing the logged values, so the listener and
			// package lookup run twice per call.
			cannotFetch = (setPrivateDataListener.isNewGamePackage(context) && isGoogleServiceReachAble(context));
		}
		return cannotFetch;
	}
	
	/**
	 * Reports true when the named package is installed; a missing package throws
	 * NameNotFoundException, which becomes false.
	 */
	public boolean isGoogleServiceReachAble(Context context){
		boolean success = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			String googlePlayServiceName = "com.google.android.gms";
			// Dereferences the listener without a null check, so callers must have set it;
			// isPrivateDataCannotFetch only calls this when it is set.
			if(setPrivateDataListener.isInVa(context)){
				// When the listener's isInVa returns true, this other package name is looked up
				// instead, and its absence makes this method return false.
				googlePlayServiceName = "com.googlecorror.android.gms";
			}
			packageManager.getPackageInfo(googlePlayServiceName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			success = false;
		}
		if(success){
			LogUtil.d("isGoogleServiceReachAble-true");
		}else{
			LogUtil.d("isGoogleServiceReachAble-false");
		}
		return success;
	}

	public boolean isVpnConnected() {
		try {

			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			if(interfaces != null){
				// Returns true as soon as an interface that is up, has at least one address and is
				// named tun0 or ppp0 is found.
				for (NetworkInterface intf : Collections.list(interfaces)) {
					if(intf.isUp() && intf.getInterfaceAddresses().size() != 0){
						if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
							return true;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Must be called before the first getFinger call, because uid is read only once during
	 * construction.
	 */
	public static void setSetPuidListner(SetPuidListner listner){
		setPuidListner = listner;
	}

	/**
	 * Must be set before the first getFinger call to affect the cached instance's gated fields;
	 * later getImei and getAndroid_id calls recheck the gate.
	 */
	public static void setSetPrivateDataListener(SetPrivateDataListener listener){
		setPrivateDataListener = listener;
	}

	/**
	 * Only isNewGamePackage and isInVa are called here.
	 */
	public interface SetPrivateDataListener{
		public boolean isNewGamePackage(Context context);
		public boolean isOldGamePackage(Context context);
		public boolean isVaDealWith(Context context);
		public boolean isInVa(Context context);
	}

	public interface SetPuidListner{
		/**
		 * The returned value becomes uid and is also part of getMobileSummary.
		 */
		public String getPuid(Context context);
	}
}
