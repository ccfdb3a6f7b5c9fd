/*
 * Holds a single or recurring schedule for an Event, stored by ORMLite in calendarrules, and
 * expands it into concrete CalendarItem occurrences and display text. A start and an end DateTime,
 * set from Unix seconds, bound the rule. Each weekday carries a code saying whether that weekday
 * never occurs, occurs every week, or occurs only on its first to fifth or last occurrence in the
 * month. toCalendarItems either returns one item spanning the whole rule or walks day by day from
 * start to end, asking matchesRule about each weekday's code. The text helpers format times with
 * fixed patterns and resource strings from a Context.
 */
package com.solrorex.twente_enschede_base.api.objects;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrorex.twente_enschede_base.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@DatabaseTable(tableName = "calendarrules")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarRule implements Serializable {

    /**
     * The patterns print output like "5 March" and "09:30", with the month name in the default
     * locale. Joda formatters are immutable, so one shared static instance serves every call.
     */
    private final static DateTimeFormatter DAYMONTHFORMATTER = DateTimeFormat.forPattern("d MMMM");
    private final static DateTimeFormatter HOURMINUTEFORMATTER = DateTimeFormat.forPattern("HH:mm");

    /**
     * These are the rule codes stored per weekday: "-" means never, "*" means every such weekday,
     * "1" to "5" mean only that occurrence in its month, and "<" means only the last. matchesRule
     * and getReadableDayString compare against these exact strings.
     */
    public static final String RULE_NOT = "-";
    public static final String RULE_EVERYWEEKDAYOFMONTH = "*";
    public static final String RULE_FIRSTOFMONTH = "1";
    public static final String RULE_SECONDOFMONTH = "2";
    public static final String RULE_THIRDOFMONTH = "3";
    public static final String RULE_FOURTHOFMONTH = "4";
    public static final String RULE_FIFTHOFMONTH = "5";
    public static final String RULE_LASTOFMONTH = "<";

    @DatabaseField(id = true)
    private int id;

    /**
     * Set only through setStart_stamp; its time of day also gives every recurring occurrence its
     * start hour and minute.
     */
    @DatabaseField
    private DateTime startDateTime;

    /**
     * Set only through setEnd_stamp; it bounds the day walk and supplies each occurrence's end
     * hour and minute.
     */
    @DatabaseField
    private DateTime endDateTime;

    /**
     * When true, toCalendarItems ignores the weekday codes and returns one item, and
     * getReadableDayRulesString returns an empty string.
     */
    @DatabaseField
    private boolean isSingleItem;

    /**
     * This is a foreign key to the owning Event; foreignAutoRefresh makes ORMLite load the full
     * Event whenever this rule is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Event event;

    @DatabaseField
    private String mondayRule;

    @DatabaseField
    private String tuesdayRule;

    @DatabaseField
    private String wednesdayRule;

    @DatabaseField
    private String thursdayRule;

    @DatabaseField
    private String fridayRule;

    @DatabaseField
    private String saturdayRule;

    @DatabaseField
    private String sundayRule;

    public void setId( int id) { this.id = id; }
    public int getId() { return id; }

    public DateTime getStartDate() {
        return startDateTime;
    }
    /**
     * Input is Unix seconds, so multiplying by 1000 gives the epoch milliseconds DateTime expects;
     * for example, 1700000000 becomes 1700000000000. The moment lands in the JVM's default time
     * zone, which decides the hour and weekday read later.
     */
    public void setStart_stamp(long start_stamp) {
        this.startDateTime = new DateTime(start_stamp * 1000);
    }
    public DateTime getEndDate() {
        return endDateTime;
    }
    /**
     * Returns the same value as getEndDate.
     */
    public DateTime getEndTimestamp() { return endDateTime; }
    public void setEnd_stamp(long end_stamp) {
        this.endDateTime = new DateTime(end_stamp * 1000);
    }

    /**
     * Each weekday setter stores the raw code. matchesRule calls equals on it, so every weekday
     * needs a non-null code before a recurring rule is expanded.
     */
    public void setMon(String mon) {
        this.mondayRule = mon;
    }

    public void setTue(String tue) {
        this.tuesdayRule = tue;
    }

    public void setWed(String wed) {
        this.wednesdayRule = wed;
    }

    public void setThu(String thu) {
        this.thursdayRule = thu;
    }

    public void setFri(String fri) {
        this.fridayRule = fri;
    }

    public void setSat(String sat) {
        this.saturdayRule = sat;
    }

    public void setSun(String sun) {
        this.sundayRule = sun;
    }

    public void setSingle(boolean single) {
        this.isSingleItem = single;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return this.event;
    }

    public List<CalendarItem> toCalendarItems() {
        List<CalendarItem> calendarItems = new ArrayList<>();
        // A single rule yields exactly one item; a recurring rule can yield an empty list when no
        // day in range matches.
        if (isSingleItem) {
            calendarItems.add(buildSingleCalendarItem());
        } else {
            calendarItems = buildCalendarItems();
        }

        return calendarItems;
    }

    /**
     * Copies the rule's own start and end unchanged, so this one item may span several days.
     */
    private CalendarItem buildSingleCalendarItem() {
        CalendarItem calendarItem = new CalendarItem();
        calendarItem.setCalendarRule(this);
        calendarItem.setStartTime(startDateTime);
        calendarItem.setEndTime(endDateTime);
        calendarItem.setEvent(event);
        return calendarItem;
    }

    private List<CalendarItem> buildCalendarItems() {
        List<CalendarItem> calendarItems = new ArrayList<>();

        // The walk starts at hour 1 of the start day and runs while the day is after hour 0 of the
        // start day and before hour 23 of the end day, so each calendar day from start to end is
        // visited once. For example, a rule from 3 March 10:30 to 5 March 18:00 gives a window of
        // 00:30 on 3 March to 23:00 on 5 March. It visits 3, 4 and 5 March at 01:30 and stops on 6
        // March.
        DateTime compareToStartDateTime = startDateTime.withHourOfDay(0);
        DateTime compareToEndDateTime = endDateTime.withHourOfDay(23);
        DateTime currentDay = startDateTime.withHourOfDay(1);
        while (currentDay.isAfter(compareToStartDateTime)
                && currentDay.isBefore(compareToEndDateTime)) {

            boolean shouldAdd = false;
            // getDayOfWeek returns 1 for Monday through 7 for Sunday, so each day consults exactly
            // one weekday's code.
            switch (currentDay.getDayOfWeek()) {
                case DateTimeConstants.MONDAY:
                    shouldAdd = matchesRule(mondayRule, currentDay);
                    break;

                case DateTimeConstants.TUESDAY:
                    shouldAdd = matchesRule(tuesdayRule, currentDay);
                    break;

                case DateTimeConstants.WEDNESDAY:
                    shouldAdd = matchesRule(wednesdayRule, currentDay);
                    break;

                case DateTimeConstants.THURSDAY:
                    shouldAdd = matchesRule(thursdayRule, currentDay);
                    break;

                case DateTimeConstants.FRIDAY:
                    shouldAdd = matchesRule(fridayRule, currentDay);
                    break;

                case DateTimeConstants.SATURDAY:
                    shouldAdd = matchesRule(saturdayRule, currentDay);
                    break;

                case DateTimeConstants.SUNDAY:
                    shouldAdd = matchesRule(sundayRule, currentDay);
                    break;
            }

            if (shouldAdd) {
                CalendarItem calendarItem = new CalendarItem();
                calendarItem.setCalendarRule(this);
                // Each occurrence takes this day's date with the rule's start and end hour and
                // minute. For example, a rule from 10:30 to 18:00 gives 4 March 10:30 to 4 March
                // 18:00 on a matching 4 March.
                calendarItem.setStartTime(currentDay.withHourOfDay(startDateTime.getHourOfDay()).withMinuteOfHour(startDateTime.getMinuteOfHour()));
                calendarItem.setEndTime(currentDay.withHourOfDay(endDateTime.getHourOfDay()).withMinuteOfHour(endDateTime.getMinuteOfHour()));
                calendarItem.setEvent(event);
                calendarItems.add(calendarItem);
            }

            // Joda's plusDays keeps the local time of day, so the walk stays at the same hour from
            // day to day.
            currentDay = currentDay.plusDays(1);
        }

        return calendarItems;
    }

    private boolean matchesRule(String rule, DateTime currentDay) {
        // "-" vetoes the day in the final result, and "*" matches on its own. Each numbered code
        // also needs the day to fall in that seven-day block of the month.
        boolean ruleNotInThisDay = rule.equals(RULE_NOT);
        boolean ruleEveryWeekDayOfMonth = rule.equals(RULE_EVERYWEEKDAYOFMONTH);

        boolean ruleFirstWeekDayOfMonth = rule.equals(RULE_FIRSTOFMONTH) && isXthWeekDayOfMonth(currentDay, 1);
        boolean ruleSecondWeekDayOfMonth = rule.equals(RULE_SECONDOFMONTH) && isXthWeekDayOfMonth(currentDay, 2);
        boolean ruleThirdWeekDayOfMonth = rule.equals(RULE_THIRDOFMONTH) && isXthWeekDayOfMonth(currentDay, 3);
        boolean ruleFourthWeekDayOfMonth = rule.equals(RULE_FOURTHOFMONTH) && isXthWeekDayOfMonth(currentDay, 4);
        boolean ruleFifthWeekDayOfMonth = rule.equals(RULE_FIFTHOFMONTH) && isXthWeekDayOfMonth(currentDay, 5);
        // The last weekday of a month is the one with no same weekday left in that month
        boolean ruleLastWeekDayOfMonth = rule.equals(RULE_LASTOFMONTH)
                && currentDay.plusWeeks(1).getMonthOfYear() != currentDay.getMonthOfYear();
        // For "<", a Monday 25 March matches because a week later is April, while 18 March does
        // not. A code outside the listed set matches nothing.
        return !ruleNotInThisDay && (ruleLastWeekDayOfMonth || ruleEveryWeekDayOfMonth || ruleFirstWeekDayOfMonth || ruleSecondWeekDayOfMonth || ruleThirdWeekDayOfMonth || ruleFourthWeekDayOfMonth || ruleFifthWeekDayOfMonth) ;
    }

    /**
     * Occurrence n of a weekday falls on days 7(n-1)+1 to 7n of its month, because each weekday
     * appears once every seven days. For example, n = 2 accepts days 8 to 14, so a Tuesday on the
     * 10th is the second Tuesday. For n = 5 the range is 29 to 35, of which only real days can
     * occur.
     */
    private boolean isXthWeekDayOfMonth(DateTime matchingDateTime, int weekOfMonthToBe) {
        return matchingDateTime.getDayOfMonth() > (weekOfMonthToBe - 1) * 7
                && matchingDateTime.getDayOfMonth() <= weekOfMonthToBe * 7;
    }

    /**
     * When start and end share a day of year, the result is the end date followed by
     * getTimeString. Otherwise it is the start date, the tm resource text, the end date, then the
     * time text.
     */
    public String getReadableDateTimeString(Context context) {
        boolean sameDay = startDateTime.getDayOfYear() == endDateTime.getDayOfYear();
        return sameDay ?
                DAYMONTHFORMATTER.print(endDateTime) + " " + getTimeString(context) :
                DAYMONTHFORMATTER.print(startDateTime) + context.getString(R.string.tm) + DAYMONTHFORMATTER.print(endDateTime) + " " + getTimeString(context);
    }

    /**
     * Text appears only when the start hour is not 0: a start of 00:30 yields an empty string. A
     * start of 09:30 with end 17:00 yields from, start, till and end. An end at hour 0 falls back
     * to at plus the start time.
     */
    public String getTimeString(Context context) {
        String timeLabel = "";
        if (startDateTime.getHourOfDay() != 0 && startDateTime.getMinuteOfDay() != 0) {
            if (endDateTime.getHourOfDay() != 0 && endDateTime.getMinuteOfDay() != 0) {
                timeLabel = context.getString(R.string.from) + HOURMINUTEFORMATTER.print(startDateTime) + context.getString(R.string.till) + HOURMINUTEFORMATTER.print(endDateTime);
            } else {
                timeLabel = context.getString(R.string.at) + HOURMINUTEFORMATTER.print(startDateTime);
            }
        }
        return timeLabel;
    }

    /**
     * A start of exactly midnight is shown as the all-day resource text instead of "00:00".
     */
    public String getStartTimeString(Context context) {
        String startTime = HOURMINUTEFORMATTER.print(startDateTime);
        if ("00:00".equals(startTime)) {
            startTime = context.getString(R.string.time_all_day);
        }
        return startTime;
    }

    public String getReadableDayRulesString(Context context) {
        if (isSingleItem) {
            return "";
        } else {
            String dayString = "";
            // Loops from Monday (1) to Sunday (7). Trimming before each append removes the newline
            // left by a weekday whose text is empty, so only weekdays with text produce lines; for
            // example, a rule with only Friday "*" yields one line.
            for (int i = DateTimeConstants.MONDAY; i <= DateTimeConstants.SUNDAY; i++) {
                dayString = dayString.trim() + "\n" + getReadableDayString(context, i);
            }
            return dayString.trim();
        }

    }

    private String getReadableDayString(Context context, int dayOfWeek) {
        String rule = "";
        String day = "";
        String readableString = "";
        switch (dayOfWeek) {
            case DateTimeConstants.MONDAY:
                day = context.getString(R.string.monday);
                rule = this.mondayRule;
                break;

            case DateTimeConstants.TUESDAY:
                day = context.getString(R.string.tuesday);
                rule = this.tuesdayRule;
                break;

            case DateTimeConstants.WEDNESDAY:
                day = context.getString(R.string.wednesday);
                rule = this.wednesdayRule;
                break;

            case DateTimeConstants.THURSDAY:
                day = context.getString(R.string.thursday);
                rule = this.thursdayRule;
                break;

            case DateTimeConstants.FRIDAY:
                day = context.getString(R.string.friday);
                rule = this.fridayRule;
                break;

            case DateTimeConstants.SATURDAY:
                day = context.getString(R.string.saturday);
                rule = this.saturdayRule;
                break;

            case DateTimeConstants.SUNDAY:
                day = context.getString(R.string.sunday);
                rule = this.sundayRule;
                break;
        }

        // Each resource string takes the weekday name as its format argument. "-" and unknown
        // codes give an empty string, which the trimming in getReadableDayRulesString hides.
        if (rule.equals(CalendarRule.RULE_FIRSTOFMONTH)) {
            readableString = context.getString(R.string.dayrule_everyfirst, day);
        } else if (rule.equals(CalendarRule.RULE_SECONDOFMONTH)) {
            readableString = context.getString(R.string.dayrule_everysecond, day);
        } else if (rule.equals(CalendarRule.RULE_THIRDOFMONTH)) {
            readableString = context.getString(R.string.dayrule_everythird, day);
        } else if (rule.equals(CalendarRule.RULE_FOURTHOFMONTH)) {
            readableString = context.getString(R.string.dayrule_everyfourth, day);
        } else if (rule.equals(CalendarRule.RULE_FIFTHOFMONTH)) {
            readableString = context.getString(R.string.dayrule_everyfifth, day);
        } else if (rule.equals(CalendarRule.RULE_LASTOFMONTH)) {
            readableString = context.getString(R.string.dayrule_everylast, day);
        } else if (rule.equals(CalendarRule.RULE_EVERYWEEKDAYOFMONTH)) {
            readableString = context.getString(R.string.dayrule_every, day);
        }
        return readableString;
    }

    public DateTime getNextOccurence() {
        return DateTime.now();
    }

}
