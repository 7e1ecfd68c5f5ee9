/*
 * Public static entry point of the analytics SDK. init may run only once: it stores the context,
 * injects the configuration into GlobalSettingImpl, then notifies AnalyzeManager, and a second
 * call throws. Custom events go to AnalyzeManager, and global parameters are added to or removed
 * from EventInjectManager. The Map and JSON overloads of setGlobalParams both feed setGlobalParam
 * key by key, and onResume and onPause forward to the lifecycle helper from SingleTonFactory.
 */
package com.seldaria.jmdata;

import android.content.Context;

import com.seldaria.jmdata.comman.EventInjectManager;
import com.seldaria.jmdata.comman.TimerManager;
import com.seldaria.jmdata.common.IPublic;
import com.seldaria.jmdata.common.StringUtil;
import com.seldaria.jmdata.common.util.LogUtil;
import com.seldaria.jmdata.config.ApplicationContextHolder;
import com.seldaria.jmdata.config.GlobalSettingImpl;
import com.seldaria.jmdata.config.JMConfiguration;
import com.seldaria.jmdata.exception.ApiException;
import com.seldaria.jmdata.lifecycle.SingleTonFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**SDK主要接口类
 * */
public class JMData implements IPublic {

	/**
	 * 初始化
	 */
	public static void init(Context context,JMConfiguration configuration) {
		// The guard allows one call; a second init throws TimesCheck.LimitException before the
		// context or configuration is touched.
		initCheck.checkIfReachLimit();
		ApplicationContextHolder.holdContext(context);
		GlobalSettingImpl.getInstance().inject(context, configuration);
		AnalyzeManager.sdkInitialized(context);
	}
	
	public static void setStableUploadInterval(long msec) {
		LogUtil.d(String.format("setStableUploadInterval: %s", msec));
		// The value is passed unchanged to TimerManager; the parameter name implies milliseconds.
		TimerManager.setGlobalDelayTime(msec);
	}

	public static void onEvent(String eventName, Map ext) {
		AnalyzeManager.getInstance().onCustomEvent(eventName, ext);
	}

	public static void onEvent(String eventName) {
		// Passes null as the extra map, so only the event name is reported.
		AnalyzeManager.getInstance().onCustomEvent(eventName, null);
	}
	
	/** 自定义事件JSON{自定义参数}，例如{"a":"A","b":"B","c":1}
	 * @throws ApiException */
	public static void onEventWithJSON(String jsonparams) throws ApiException {
		AnalyzeManager.getInstance().onCustomJsonObjectEvent(jsonparams);
	}
	
	/** 设置特殊的全局参数,例如：每条统计数据里面都有一个游戏区服标签
	 * 
	 * */
	public static void setGlobalParam(String paramKey,Object paramValueObject){
		// Keys and values are handed to EventInjectManager as given, with no check here for null
		// or blank keys.
		EventInjectManager.add(paramKey, paramValueObject);
	}

	/**批量设置全局参数，使用方法参考{@link #setGlobalParam(String,Object) }
	 * @param params  格式：{"game_server_id":1,"game_server_name":"测试01区"}，支持嵌套
	 * 
	 * */
	public static void setGlobalParams(Map params){
		// A null map is ignored; each key is cast to String, so a non-String key throws
		// ClassCastException after the earlier entries are already set.
		if(params != null) {
			Set<Map.Entry> entries = params.entrySet();
			for(Map.Entry entry : entries) {
			    setGlobalParam((String) entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**批量设置全局参数，样式请参考如下：<br>
	 * {"game_server_id":1, // 这个是game_server_id 服号 <br>
	 * "game_server_name":"苹果01服",// game_server_name 服务器名字<br>
	 * "role_name":"蓝猫",// role_name 角色名字<br>
	 * "role_id":"r456",// role_id 角色id <br>
	 * "uid":"d2d242342",//uid 用户id<br>
	 * "appsflyer_id":"adsfadfsaf"// appsflyer 的deviceId <br>
	 * }
	 * @param jsonParams 一个标准json，如果不是json会被拦截抛出异常
	 * 
	 * */
	public static void setGlobalParams(String jsonParams) throws ApiException{
		// Blank input returns quietly, whereas non-blank malformed text throws below.
		if(StringUtil.isBlank(jsonParams)){//发现是空的，不处理
			return;
		}
		try {
			// Only a JSON object parses here; an array or plain value throws. Nested objects are
			// passed on as JSONObject or JSONArray values.
			JSONObject  jObject = new JSONObject(jsonParams);
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jObject.keys();
			while(iterator.hasNext()){
				String key =iterator.next();
			    setGlobalParam(key, jObject.get(key));
			}
		} catch (Exception e) {
			LogUtil.d("setGlobalParamsErr: " + e.getMessage());
			e.printStackTrace();
			// Every exception in the block, including one from setGlobalParam, becomes an
			// ApiException carrying the input and the original message; keys added before the
			// failure stay set.
			throw ApiException.getJsonException(String.format("setGlobalParams %s not a valid jsonObject", jsonParams), e.getMessage());
			
		}
		
	}
	
	public static boolean removeGlobalParam(String paramKey){
		// The result comes straight from EventInjectManager.remove.
		return EventInjectManager.remove(paramKey);
	}
	
	public static void onResume() {
		SingleTonFactory.getAppLifeHelper().onResume();
	}

	public static void onPause() {
		SingleTonFactory.getAppLifeHelper().onPause();
	}
	
	public static String apiVersion() {
		// Fixed text; WitchsHttpHeaderManager sends its own literal "1.0" header, so changing one
		// does not change the other.
		return "1.0";
	}
	
	/**
	 * These are public non-final statics, so code can reassign them; their values match the keys
	 * shown in the setGlobalParams Javadoc.
	 */
	public static String PARAM_NAME_APPSFLYER_DEVICE_ID = "appsflyer_id";
	public static String PARAM_NAME_SERVER_ID = "game_server_id";
	public static String PARAM_NAME_SERVER_NAME = "game_server_name";
	public static String PARAM_NAME_ROLE_NAME = "role_name";
	public static String PARAM_NAME_ROLE_ID = "role_id";
	public static String PARAM_NAME_USER_ID = "uid";
	/**
	 * One instance per class load, so the single-call limit counts init calls across the whole
	 * process.
	 */
	private static final TimesCheck initCheck = TimesCheck.getOnceTimeLimitCheck();

}
