/*
 * Represents an event that is filled either by Jackson from the API or by ORMLite from the events
 * table. Each child collection has two possible sources. One is an eager ForeignCollection loaded
 * from the database; the other is a built list set by a JSON setter that also points each child
 * back at this event. The getAvailable* accessors prefer the database collection, then the built
 * list, then a new empty list, so callers work the same way with either source. Calendar items are
 * not sent as JSON; buildCalendarItems derives them from the built rules.
 * getRelativeStartDayAndTime picks the running or next item to label when the event starts.
 * Equality and hashing depend only on id.
 */
package com.solrorex.twente_enschede_base.api.objects;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "events")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements Serializable {

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    public static final String COLUMN_LOCATION = "location";

    public static final String COLUMN_CUSTOMLOCATION_TITLE = "loc_title";
    public static final String COLUMN_CUSTOMLOCATION_ADDRESS = "loc_address";
    public static final String COLUMN_CUSTOMLOCATION_ZIPCODE = "loc_zipcode";
    public static final String COLUMN_CUSTOMLOCATION_CITY = "loc_city";
    public static final String COLUMN_CUSTOMLOCATION_PHONE = "loc_phone";
    public static final String COLUMN_CUSTOMLOCATION_EMAIL = "loc_email";
    public static final String COLUMN_CUSTOMLOCATION_WEBSITE = "loc_website";

    /**
     * The id is the API's id rather than a generated one, so the same event saved twice maps to
     * one row.
     */
    @JsonProperty("id")
    @DatabaseField(id = true)
    private int id;
    @JsonProperty("parentid")
    @DatabaseField
    private int parentId;
    @JsonProperty("previousid")
    @DatabaseField
    private int previousId;
    @JsonProperty("url")
    @DatabaseField
    private String url;
    @JsonProperty("img")
    @DatabaseField
    private String imgUrl;
    @JsonProperty("facebookurl")
    @DatabaseField
    private String facebookUrl;
    @JsonProperty("title")
    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;
    @JsonProperty("subtitle")
    @DatabaseField(columnName = COLUMN_SUBTITLE)
    private String subtitle;
    @JsonProperty("description")
    @DatabaseField
    private String description;
    /**
     * This collection is filled only when the event is loaded through ORMLite; eager loading means
     * the child rows are read together with the event.
     */
    @ForeignCollectionField(eager=true)
    private ForeignCollection<Price> prices;
    @JsonProperty("location")
    @DatabaseField(foreign=true, foreignAutoRefresh = true, columnName = COLUMN_LOCATION)
    private Location location;
    /**
     * Holds rules from JSON and has no column. When the event comes from the database, this stays
     * null and calendarRules is used instead.
     */
    private List<CalendarRule> builtCalendarRules;
    @JsonProperty("official_site")
    @DatabaseField(columnName = "official_site")
    private String officialSite;
    public String getOfficialSite() {
        return officialSite;
    }

    /**
     * Each rule gets a back-reference to this event so it can be saved with the right foreign key
     * or turned into calendar items.
     */
    @JsonProperty("calendar_rules")
    public void setCalendarRules(List<CalendarRule> calendarRules) {
        this.builtCalendarRules = calendarRules;
        for(CalendarRule crule: calendarRules){
            crule.setEvent(this);
        }
    }

    /**
     * This works like setCalendarRules, and the list is kept in builtPrices, declared further
     * down.
     */
    @JsonProperty("prices")
    public void setPrices(List<Price> prices) {
        this.builtPrices = prices;
        for(Price price: prices){
            price.setEvent(this);
        }
    }
    @ForeignCollectionField(eager=true)
    private ForeignCollection<CalendarRule> calendarRules;
    @ForeignCollectionField(eager=true)
    private ForeignCollection<CalendarItem> calendarItems;
    /**
     * Tags have no column here. Only firstTag is persisted, so a reloaded event has null tags but
     * keeps firstTag.
     */
    private List<Tag> tags;
    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private Tag firstTag;
    @ForeignCollectionField(eager=true)
    private ForeignCollection<GalleryItem> galleryItems;
    private List<GalleryItem> builtGalleryItems;
    private List<Price> builtPrices;
    /**
     * These custom location columns have no columnName, so each column takes its field's name. The
     * JSON keys are the short names shown.
     */
    @DatabaseField
    @JsonProperty("loc_title")
    private String customLocationTitle;

    @DatabaseField
    @JsonProperty("address")
    private String customLocationAddress;

    @DatabaseField
    @JsonProperty("zipcode")
    private String customLocationZipcode;

    @DatabaseField
    @JsonProperty("city")
    private String customLocationCity;

    @DatabaseField
    @JsonProperty("phone")
    private String customLocationPhone;

    @DatabaseField
    @JsonProperty("email")
    private String customLocationEmail;

    @DatabaseField
    @JsonProperty("website")
    private String customLocationWebsite;


    /**
     * This field is read from JSON only and is not stored.
     */
    @JsonProperty("tempRank")
    private int tempRank;

    /**
     * Always set at midnight by its setter, so it names a day rather than a moment.
     */
    private DateTime mRetrievedForDayDateTime;



    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public int getPreviousId() {
        return previousId;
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

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public List<Price> getBuiltPrices() {
        return builtPrices;
    }

    /**
     * The database collection is copied into a new list, but the built list is returned as is, so
     * changes to it also change this event's own list.
     */
    public List<Price> getAvailablePrices() {
        if(prices != null) {
            return new ArrayList<Price>(prices);
        } else {
            if(builtPrices != null) {
                return builtPrices;
            } else {
                return new ArrayList<Price>();
            }
        }
    }

    public Location getLocation() {
        return location;
    }

    public int getTempRank() {
        return tempRank;
    }

    /**
     * Returns an empty list instead of null, without looking at the database collection.
     * getAvailableCalendarRules is the accessor that checks both sources.
     */
    public List<CalendarRule> getBuiltCalendarRules() {
        return builtCalendarRules == null ? new ArrayList<CalendarRule>() : builtCalendarRules;
    }

    public List<CalendarRule> getAvailableCalendarRules() {
        if(calendarRules != null ) {
            return new ArrayList<CalendarRule>(calendarRules);
        } else {
            if(builtCalendarRules != null) {
                return builtCalendarRules;
            } else {
                return new ArrayList<CalendarRule>();
            }
        }
    }

    /**
     * A database-loaded event returns its stored items. A JSON event expands its rules each time
     * this is called, so the result is not cached.
     */
    public List<CalendarItem> getAvailableCalendarItems(){
        if(this.calendarItems != null) {
            return new ArrayList<CalendarItem>(this.calendarItems);
        } else {
            return this.buildCalendarItems();
        }
    }

    private List<CalendarItem> buildCalendarItems(){
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        if(builtCalendarRules != null) {
            for(CalendarRule cr : builtCalendarRules){
                    items.addAll(cr.toCalendarItems());
            }
        }
        return items;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * The first tag is picked only when none is set yet, for example when the event came from the
     * database. It is the element at index 0 after TagHelper.sortTagsByRelevance has been applied
     * to the caller's list.
     */
    @JsonProperty("tags")
    public void setTags(List<Tag> tags) {
        this.tags = tags;
        if(this.firstTag == null && tags.size()>0) {
            TagHelper.sortTagsByRelevance(tags);
            if(tags.size()>0) {
                this.firstTag = tags.get(0);
            }
        }
    }

    public Tag getFirstTag() {
        return this.firstTag;
    }

    /**
     * Back-links each item to this event before keeping the list, so the items can be saved with
     * the event's foreign key.
     */
    @JsonProperty("gallery")
    public void setGalleryItems(List<GalleryItem> galleryItems) {
        for(GalleryItem galleryItem: galleryItems)
            galleryItem.setEvent(this);
        this.builtGalleryItems = galleryItems;
    }

    public List<GalleryItem> getAvailableGalleryItems() {
        if(galleryItems != null ) {
            return new ArrayList<GalleryItem>(galleryItems);
        } else {
            if(this.builtGalleryItems != null) {
                return this.builtGalleryItems;
            } else {
                return new ArrayList<GalleryItem>();
            }
        }
    }

    public List<GalleryItem> getBuiltGalleryItems(){
        return this.builtGalleryItems;
    }

    /**
     * Chooses an item that has started but not yet ended, and if none exists, the item with the
     * earliest future start. If several items are running, the last one in the list wins.
     */
    public String getRelativeStartDayAndTime(Context context){
        CalendarItem workingCI = null, currentCI = null, nextCI = null;
        List<CalendarItem> calendarItems = getAvailableCalendarItems();
        for(CalendarItem ci: calendarItems){
            // An item whose start is not in the future can be running only if its end is still
            // ahead; items that have already ended are skipped.
            if(ci.getStartDateTime().isAfterNow()){
                if(nextCI == null || ci.getStartDateTime().isBefore(nextCI.getStartDateTime()))
                    nextCI = ci;
            }else if(ci.getEndTime().isAfterNow()){
                currentCI = ci;
            }
        }
        if(currentCI != null){
            workingCI = currentCI;
        }else if(nextCI != null){
            workingCI = nextCI;
        }else{
            // With no running or upcoming item, the result is this fixed literal rather than the
            // R.string.time_today resource.
            return "Vandaag";
        }

        if(workingCI.isToday()){
            return context.getString(R.string.time_today);
        }
        else {
            // A start exactly at midnight counts as date-only, so just the date is shown. Any
            // other start time adds the time to the label.
            if(workingCI.getStartDateTime().getHourOfDay()==0&&workingCI.getStartDateTime().getMinuteOfDay()==0)
            {
                return workingCI.getStartDateString();
            }
            return workingCI.getStartDateTimeString();
        }
    }

    /**
     * Set from outside and never computed or stored by this class.
     */
    private CalendarItem nextOccurrence;
    public CalendarItem getNextOccurrence() {
        return nextOccurrence;
    }

    public void setNextOccurrence(CalendarItem nextOccurrence) {
        this.nextOccurrence = nextOccurrence;
    }

    public String getCustomLocationTitle() {
        return customLocationTitle;
    }

    public void setCustomLocationTitle(String customLocationTitle) {
        this.customLocationTitle = customLocationTitle;
    }

    public String getCustomLocationAddress() {
        return customLocationAddress;
    }

    public void setCustomLocationAddress(String customLocationAddress) {
        this.customLocationAddress = customLocationAddress;
    }

    public String getCustomLocationZipcode() {
        return customLocationZipcode;
    }

    public void setCustomLocationZipcode(String customLocationZipcode) {
        this.customLocationZipcode = customLocationZipcode;
    }

    public String getCustomLocationCity() {
        return customLocationCity;
    }

    public void setCustomLocationCity(String customLocationCity) {
        this.customLocationCity = customLocationCity;
    }

    public String getCustomLocationPhone() {
        return customLocationPhone;
    }

    public void setCustomLocationPhone(String customLocationPhone) {
        this.customLocationPhone = customLocationPhone;
    }

    public String getCustomLocationEmail() {
        return customLocationEmail;
    }

    public void setCustomLocationEmail(String customLocationEmail) {
        this.customLocationEmail = customLocationEmail;
    }

    public String getCustomLocationWebsite() {
        return customLocationWebsite;
    }

    public void setCustomLocationWebsite(String customLocationWebsite) {
        this.customLocationWebsite = customLocationWebsite;
    }

    /**
     * As in Deal, this hashes only id (for example, id 5 gives 36), which keeps it consistent with
     * equals.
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
        Event other = (Event) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public DateTime getRetrievedForDayDateTime() {
        return mRetrievedForDayDateTime;
    }

    /**
     * Truncates to midnight, so 14:30 on a day is stored as 00:00 on that same day.
     */
    public void setRetrievedForDayDateTime(DateTime retrievedForDayDateTime) {
        this.mRetrievedForDayDateTime = retrievedForDayDateTime.withMillisOfDay(0);
    }
}
