/*
 * The analytics service is not rebuilt; each hit goes to Logger.
 */
package com.solrorex.stan.utils;

import android.content.Context;

import com.solrorex.stan.R;

/**
 * Screen and event hits, written to Logger with the tracking key and the app version.
 */
public class Analytics {

	private static String sTrackingKey;

	private static String sAppVersion;

	public static void init(Context context, boolean debug) {
		sTrackingKey = context.getString(debug ? R.string.key_analytics_debug : R.string.key_analytics);
	}

	public static void setAppVersion(Context context, String appVersion) {
		sAppVersion = appVersion;
	}

	public static void sendScreen(Context context, String screenName) {
		Logger.log(context, "Analytics " + sTrackingKey + " v" + sAppVersion + " screen: " + screenName);
	}

	/**
	 * Label and value may be null.
	 */
	public static void sendEvent(Context context, String category, String action, String label, Long value) {
		Logger.log(context, "Analytics " + sTrackingKey + " v" + sAppVersion + " event: " + category + ", " + action
				+ ", " + label + ", " + value);
	}
}
