/*
 * Join row attaching a Tag to a Location in locationtags; the uniqueCombo flags on both foreign
 * columns allow each location and tag pair once, and ORMLite loads both objects whenever a row is
 * read.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "locationtags")
public class LocationTag {

    public static final String COLUMN_LOCATION = "location_id";
    /**
     * Despite the FIELD_NAME suffix this is the column name of the tag foreign key.
     */
    public static final String TAG_ID_FIELD_NAME = "tag_id";

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(columnName = COLUMN_LOCATION, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Location location;

    @DatabaseField(columnName = TAG_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Tag tag;

    public LocationTag() {
    }

    public LocationTag(Location location, Tag tag) {
        setLocation(location);
        setTag(tag);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

}
