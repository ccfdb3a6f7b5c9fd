/*
 * Holds one gallery image that is keyed by the API id and belongs to a location or an event. JSON
 * supplies only the id and the image URL. The owner is attached afterwards, for example by
 * Event.setGalleryItems calling setEvent. The owner links are foreign without auto-refresh, so a
 * loaded item holds only the owner's id until it is refreshed.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GalleryItem implements Serializable {

    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_EVENT = "event";

    /**
     * The API id is the primary key, so re-saving an image with the same id updates the existing
     * row instead of adding a new one.
     */
    @JsonProperty("id")
    @DatabaseField(id = true)
    private int id;
    @JsonProperty("url")
    @DatabaseField
    private String imageUrl;
    @DatabaseField(foreign = true, columnName = COLUMN_LOCATION)
    private Location location;
    @DatabaseField(foreign = true, columnName = COLUMN_EVENT)
    private Event event;

    public GalleryItem()
    {

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setLocation(Location location){
        this.location = location;
    }

    public void setEvent(Event event){
        this.event = event;
    }

    public int getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public Event getEvent() {
        return event;
    }

}
