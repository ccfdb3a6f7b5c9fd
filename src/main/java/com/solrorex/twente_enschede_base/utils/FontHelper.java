/*
 * Loads the app's typeface once and keeps it, plus a bold variant, in static fields for the life
 * of the process.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.solrorex.twente_enschede_base.R;

public class FontHelper {

	private static Typeface sFont;
	private static Typeface sBoldFont;

	/**
	 * The app font, read once from the asset named by R.string.font_normal. A missing asset gives
	 * the default typeface.
	 */
	public static Typeface getFont(Context context, boolean bold) {
		if (bold) {
			return getBoldFont(context);
		}

		if (sFont == null) {
			try {
				sFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_normal));
			} catch (RuntimeException e) {
				// Once set to DEFAULT after a failure, the asset is not tried again.
				sFont = Typeface.DEFAULT;
			}
		}

		return sFont;
	}

	/**
	 * The bold style of the app font.
	 */
	public static Typeface getBoldFont(Context context) {
		if (sBoldFont == null) {
			// Derived from the regular font, so it is a bold DEFAULT if the asset failed to load.
			sBoldFont = Typeface.create(getFont(context, false), Typeface.BOLD);
		}

		return sBoldFont;
	}

}
