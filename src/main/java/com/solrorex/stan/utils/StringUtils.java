/*
 * Treats null, empty and whitespace-only strings alike as having no content, by trimming before
 * the comparison.
 */
package com.solrorex.stan.utils;

public class StringUtils {
	public static boolean isNullOrEmpty(final String string) {
		return string == null || string.trim().equals("");
	}
}
