/*
 * Keeps the application context for code that has no Context at hand.
 */
package com.seldaria.jmdata.config;

import android.content.Context;

public class ApplicationContextHolder {
	private static Context context;

	public static void holdContext(Context context) {
		// Storing the application context rather than the one passed in means an Activity handed
		// here is not held on to.
		ApplicationContextHolder.context = context.getApplicationContext();
	}

	public static Context get() {
		// Null until holdContext has been called.
		return context;
	}
}
