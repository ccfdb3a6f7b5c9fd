package com.solrorex.stan.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes to logcat. Messages are written in debug mode only, exceptions always.
 */
public class Logger {

	private static final String TAG = "Stan";

	private static boolean sIsDebug;

	public static void setIsDebug(boolean isDebug) {
		sIsDebug = isDebug;
	}

	/**
	 * The context may be null.
	 */
	public static void log(Context context, String message) {
		log(message);
	}

	public static void log(String message) {
		if (sIsDebug) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	/**
	 * The context may be null.
	 */
	public static void log(Context context, Exception e) {
		log(e);
	}

	public static void log(Exception e) {
		Log.w(TAG, e);
	}
}
