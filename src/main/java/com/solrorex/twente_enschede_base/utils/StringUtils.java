/*
 * Holds one null-or-zero-length test for strings.
 */
package com.solrorex.twente_enschede_base.utils;

public class StringUtils {

	/**
	 * No trimming: " " is not empty. (stan's StringUtils.isNullOrEmpty does trim.)
	 */
	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}

}
