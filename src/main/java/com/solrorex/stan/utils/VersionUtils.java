/*
 * Reports whether the device runs API level 11 (Honeycomb) or newer.
 */
package com.solrorex.stan.utils;

import android.os.Build;

public class VersionUtils {
	public static boolean isV11OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
