/*
 * Measures the wall-clock time of an operation and reports it as a custom event. start() records
 * the current time, callers add extras such as the URL without its query and a success flag, and
 * end() stamps the end time and sends every extra through AnalyzeManager.
 */
package com.seldaria.jmdata;

import android.content.Context;

import com.seldaria.jmdata.common.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**接口方法收集请求接口一段时间用的
 * */

public class TimeCostCollector {
	long startTime = 0;
	long endTime = 0;
	long costTime = 0;
	String eventName ="TimeCostCollector";
	
	/**
	 * Kept across end() calls, so a second end resends earlier extras with the three timing keys
	 * overwritten.
	 */
	Map<String, Object> extmap = new HashMap<String, Object>();

	private TimeCostCollector(String eventName, long startTime) {
		this.eventName = eventName;
		this.startTime = startTime;
	}

	public static TimeCostCollector start(String eventName) {
		return new TimeCostCollector(eventName, System.currentTimeMillis());
	}

	public void end(Context context) {
		
		// With a null context nothing is measured or sent; the context is not otherwise used.
		if (context != null) {
			endTime = System.currentTimeMillis();
			// Example: start 1000, end 1250 gives costTime 250; all three values are stored as
			// strings.
			costTime = endTime - startTime;
			extmap.put("startTime", String.valueOf(startTime));
			extmap.put("currentTime", String.valueOf(endTime));
			extmap.put("costTime", String.valueOf(costTime));
			AnalyzeManager.getInstance().onCustomEvent(eventName, extmap);
		}
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void addExt(String key, String value) {
		extmap.put(key, value);
	}

	/** api 的url
	 * */
	public void setUrl(String url) {
		if (!StringUtil.isBlank(url)) {
			int urlIndex = url.indexOf("?");
			addExt("url", urlIndex > 0 ? url.substring(0, urlIndex) : url);
		}
	}

	public void setSucceedState(boolean state) {
		addExt("resultState", String.valueOf(state));
	}

}
