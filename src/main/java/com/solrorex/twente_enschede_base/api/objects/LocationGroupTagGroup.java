/*
 * Links a LocationGroup to a TagGroup as one row of a join table with a generated id; both sides
 * are foreign keys that ORMLite loads on read, and the constructor taking both objects prepares a
 * row for insert.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "locationGrouptaggroups")
public class LocationGroupTagGroup {

    public static final String COLUMN_LOCATIONGROUP = "locationGroup_id";
    public static final String COLUMN_TAGGROUP = "taggroup_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_LOCATIONGROUP, foreign = true, foreignAutoRefresh = true)
    private LocationGroup locationGroup;

    @DatabaseField(columnName = COLUMN_TAGGROUP, foreign = true, foreignAutoRefresh = true)
    private TagGroup tagGroup;

    public LocationGroupTagGroup() {}

    public LocationGroupTagGroup(LocationGroup locationGroup, TagGroup tagGroup) {
        this.locationGroup = locationGroup;
        this.tagGroup = tagGroup;
    }

    /**
     * Zero until the row has been created in the database.
     */
    public int getId() { return id; }

    public LocationGroup getLocationGroup() {
        return locationGroup;
    }

    public TagGroup getTagGroup() {
        return tagGroup;
    }
}
