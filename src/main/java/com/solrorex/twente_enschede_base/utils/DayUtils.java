/*
 * Turns a day-of-week number into the localized day name from the string resources.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;

public class DayUtils {

	private static final int[] DAYSTRINGS = {R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

	/**
	 * The day runs from 1 (Monday) to 7 (Sunday), as in Joda-Time. For example, 3 gives the string
	 * for Wednesday.
	 */
	public static String getDayString(Context context, int day) {
		// Values outside 1 to 7 throw ArrayIndexOutOfBoundsException.
		return context.getString(DAYSTRINGS[day - 1]);
	}

}
