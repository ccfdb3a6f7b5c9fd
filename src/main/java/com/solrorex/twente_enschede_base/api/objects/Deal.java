/*
 * Holds a deal as both a Jackson-mapped API object and an ORMLite row in the deals table. Fields
 * are filled from JSON, either directly or through the timestamp setters. They are stored and read
 * back with foreign links to DealType, Location and Event. The display helpers turn the stored
 * times and the weekday bitmask daysValid into a short validity label. getNextOccurrence uses
 * isValid to find the next day the deal applies, and getReadableNextOccurenceValidString formats
 * that day. Equality and hashing depend only on id, so a deal read from JSON and the same deal
 * loaded from the database compare equal.
 */
package com.solrorex.twente_enschede_base.api.objects;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrorex.twente_enschede_base.R;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@DatabaseTable(tableName = "deals")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Deal implements Serializable {


    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_FROMDATETIME = "fromdatetime";
    public static final String COLUMN_UNTILDATETIME = "enddatetime";

    /**
     * The id comes from the API rather than being generated, so saving a deal with an existing id
     * targets that same row.
     */
    @JsonProperty("id")
    @DatabaseField(id = true)
    private int id;
    /**
     * Without foreignAutoRefresh, a deal loaded from the database carries only the id inside type,
     * and likewise for event below; the other fields stay unset until refreshed.
     */
    @JsonProperty("type")
    @DatabaseField(foreign = true)
    private DealType type;
    @JsonProperty("location")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_LOCATION)
    private Location location;
    @JsonProperty("event")
    @DatabaseField(foreign = true)
    private Event event;
    @JsonProperty("price")
    @DatabaseField
    private int price;
    @JsonProperty("tagline")
    @DatabaseField
    private String tagLine;
    @JsonProperty("daysvalid")
    @DatabaseField
    private int daysValid;
    @JsonProperty("lang")
    @DatabaseField
    private String language;
    @JsonProperty("title")
    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;
    @JsonProperty("description")
    @DatabaseField
    private String description;
    @JsonProperty("url")
    @DatabaseField
    private String url;
    @JsonProperty("img")
    @DatabaseField
    private String imgUrl;
    @JsonProperty("facebookurl")
    @DatabaseField
    private String facebookUrl;
    /**
     * These two columns have no JSON property of their own and are filled only through
     * setFromDateTime and setUntilDateTime.
     */
    @DatabaseField(dataType= DataType.DATE_TIME, columnName = COLUMN_FROMDATETIME)
    private DateTime fromDateTime;
    @DatabaseField(dataType=DataType.DATE_TIME, columnName = COLUMN_UNTILDATETIME)
    private DateTime untilDateTime;

    /**
     * This field is mapped from JSON but is not a database column, so it is lost once the deal is
     * reloaded from storage.
     */
    @JsonProperty("tempRank")
    private int tempRank;

    public int getId() {
        return id;
    }

    /**
     * The API sends Unix seconds, which are multiplied by 1000L in long arithmetic to get
     * milliseconds. For example, 1000 becomes 1,000,000 ms, and 0 becomes the epoch.
     */
    @JsonProperty("from_stamp")
    public void setFromDateTime(long timestamp){
        fromDateTime = new DateTime(timestamp*1000L);
    }

    @JsonProperty("until_stamp")
    public void setUntilDateTime(long timestamp){
        untilDateTime = new DateTime(timestamp*1000L);
    }

    public DealType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public Event getEvent() {
        return event;
    }

    public int getPrice() {
        return price;
    }

    public String getTagLine() {
        return tagLine;
    }

    public int getDaysValid() {
        return daysValid;
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public DateTime getFromDateTime() {
        return fromDateTime;
    }

    public DateTime getUntilDateTime() {
        return untilDateTime;
    }

    public int getTempRank() {
        return tempRank;
    }

    /**
     * The first formatter prints the day plus an abbreviated month, the second the day plus the
     * full month name. Both use the default locale.
     */
    private final static DateTimeFormatter DAYMONTHFORMATTER = DateTimeFormat.forPattern("d MMM");
    private final static DateTimeFormatter LONGDAYMONTHFORMATTER = DateTimeFormat.forPattern("d MMMM");
    /**
     * An until stamp of 0 ends up equal to this value, and getReadableValidString treats that as
     * having no end date.
     */
    private final static DateTime UNIXEPOCH = new DateTime(0);


    public String getReadableValidString(Context context)
    {
        return getReadableValidString(context, fromDateTime);
    }

    /**
     * The label is chosen in order. A daysValid of 0 gives the whole-week text. A from time in
     * today's range, from midnight inclusive up to tomorrow's midnight, gives the today text.
     * Otherwise the result is a date or a date range.
     */
    private String getReadableValidString(Context context, DateTime fromDateTime)
    {
        String retVal;
        if(daysValid==0)
        {
            retVal = context.getString(R.string.time_whole_week);
        }
        else if (fromDateTime.isBefore(DateTime.now().withMillisOfDay(0).plusDays(1)) && fromDateTime.isAfter(DateTime.now().withMillisOfDay(0)) || fromDateTime.isEqual(DateTime.now().withMillisOfDay(0)))
        {
            retVal = context.getString(R.string.time_today);
        }
        else
        {
            // A missing end, an end at the epoch, or an end equal to the start prints a single
            // long date. Any other end prints a short "start - end" range.
            if(untilDateTime==null || untilDateTime.isEqual(UNIXEPOCH) || untilDateTime.isEqual(fromDateTime))
            {
                retVal = LONGDAYMONTHFORMATTER.print(fromDateTime);
            }
            else
            {
                retVal = DAYMONTHFORMATTER.print(fromDateTime) + " - " + DAYMONTHFORMATTER.print(untilDateTime);
            }
        }
        return retVal;
    }

    /**
     * Passes the computed next valid day in place of the stored from time. A deal valid today
     * therefore gets the today text, unless daysValid is 0.
     */
    public String getReadableNextOccurenceValidString(Context context)
    {
        return getReadableValidString(context, getNextOccurrence());
    }

    /**
     * daysValid is a bitmask where bit n stands for weekday n, with Monday as 1 and Sunday as 7,
     * and 0 means every day. Example: for day 3, Math.pow gives 8, and daysValid 40 (8+32) has
     * that bit set, so the result is true.
     */
    public boolean isValid(int day){
        return this.daysValid == 0 || (this.daysValid & (int) Math.pow(2, day)) != 0;
    }

    /**
     * Walks forward from today's midnight one day at a time until isValid holds. It stops at i 15
     * at the latest, so the loop is bounded. Example: today is Wednesday (3) and daysValid is 32
     * (bit 5), so after two steps it returns Friday at midnight.
     * The day checked wraps from Sunday (7) to Monday (1).
     */
    public DateTime getNextOccurrence()
    {
        int i = DateTime.now().getDayOfWeek();
        DateTime fromDate = DateTime.now().withMillisOfDay(0);
        // If no bit from 1 to 7 is set, the loop runs until i reaches 15. Starting on Wednesday
        // (3), that returns midnight 12 days ahead.
        while(!isValid((i - 1) % 7 + 1) && i<15)
        {
            i++;
            fromDate = fromDate.plusDays(1);
        }
        return fromDate;
    }

    /**
     * Integer.hashCode returns the value itself, so id 5 hashes to 36. This matches equals, which
     * compares only id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = prime + ((Integer)this.id).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Deal other = (Deal) obj;
        if (id != other.id)
            return false;
        return true;
    }


}
