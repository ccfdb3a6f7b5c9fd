package com.solrorex.stan.utils;

import android.content.Context;

public class PixelUtils {
	/**
	 * Rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
