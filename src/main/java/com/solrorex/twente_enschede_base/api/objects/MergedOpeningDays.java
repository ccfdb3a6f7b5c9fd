/*
 * Groups days that share the same opening times and turns them into display text. Callers add day
 * numbers with addDay and set the shared times; the two string methods then format a day range and
 * up to two time spans using Android string resources.
 */
package com.solrorex.twente_enschede_base.api.objects;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.utils.DayUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MergedOpeningDays {

    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final int SUNDAY = 7;

    /**
     * Joda formatters are immutable and thread-safe, so one static instance serves all objects; HH
     * gives a 24-hour clock.
     */
    private static final DateTimeFormatter hourMinuteFormatter = DateTimeFormat.forPattern("HH:mm");

    private List<Integer> days;
    private List<OpeningTimes> openingTimes;

    public MergedOpeningDays() {
        days = new ArrayList<>();
    }

    public List<Integer> getDays() {
        return days;
    }

    public void addDay(int day) {
        this.days.add(day);
    }

    public List<OpeningTimes> getOpeningTimes() {
        return openingTimes;
    }

    public void setOpeningTimes(List<OpeningTimes> openingTimes) {
        this.openingTimes = openingTimes;
    }

    /**
     * At least one day must have been added; only the first and last entries are read, so days 1,
     * 2 and 3 yield the DayUtils names of days 1 and 3 joined by " - ".
     */
    public String getDaysString(Context context) {
        if (days.size() == 1) {
            return DayUtils.getDayString(context, days.get(0));
        } else {
            return DayUtils.getDayString(context, days.get(0)) + " - " + DayUtils.getDayString(context, days.get(days.size() - 1));
        }
    }

    /**
     * A null list means closed; with two or more spans only the first two are shown, so
     * 09:00-12:00 and 13:00-17:00 become "09:00 - 12:00", the and resource, then "13:00 - 17:00".
     */
    public String getTimesString(Context context) {
        if (openingTimes == null) {
            return context.getString(R.string.time_closed);
        } else {
            if (openingTimes.size() == 1) {
                return getOpeningTimeString(openingTimes.get(0));
            } else {
                return getOpeningTimeString(openingTimes.get(0)) + context.getString(R.string.and) + getOpeningTimeString(openingTimes.get(1));
            }
        }
    }

    private String getOpeningTimeString(OpeningTimes openingTimes) {
        return hourMinuteFormatter.print(openingTimes.getOpeningTime()) + " - " + hourMinuteFormatter.print(openingTimes.getClosingTime());
    }
}
