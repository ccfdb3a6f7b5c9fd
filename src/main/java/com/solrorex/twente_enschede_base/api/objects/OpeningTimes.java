/*
 * Pairs an opening and a closing time of day, with a comparison that looks only at their hours and
 * minutes.
 */
package com.solrorex.twente_enschede_base.api.objects;

import org.joda.time.LocalTime;

public class OpeningTimes {
	private LocalTime openingTime;
	private LocalTime closingTime;

	public OpeningTimes(LocalTime openingTime, LocalTime closingTime) {
		this.openingTime = openingTime;
		this.closingTime = closingTime;
	}

	public LocalTime getOpeningTime() {
		return openingTime;
	}

	public LocalTime getClosingTime() {
		return closingTime;
	}

	/**
	 * Seconds are ignored, so 09:00:30 matches 09:00; both arguments and all four times must be
	 * non-null.
	 */
	public static boolean matches(OpeningTimes a, OpeningTimes b) {
		return a.openingTime.getHourOfDay() == b.openingTime.getHourOfDay() &&
				a.openingTime.getMinuteOfHour() == b.openingTime.getMinuteOfHour() &&
				a.closingTime.getHourOfDay() == b.closingTime.getHourOfDay() &&
				a.closingTime.getMinuteOfHour() == b.closingTime.getMinuteOfHour();
	}
}
