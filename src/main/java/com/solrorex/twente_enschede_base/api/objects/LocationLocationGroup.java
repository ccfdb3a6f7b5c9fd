/*
 * Join row placing a Location in a LocationGroup with an integer rank, stored in
 * locationlocationgroups. The two foreign columns are marked uniqueCombo, so the database rejects
 * a second row for the same location and group pair, while either side alone may repeat.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "locationlocationgroups")
public class LocationLocationGroup {

    public static final String COLUMN_LOCATIONGROUP = "locationgroup_id";
    public static final String COLUMN_LOCATION = "location_id";
    public static final String COLUMN_RANK = "rank";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_LOCATION, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Location location;

    @DatabaseField(columnName = COLUMN_LOCATIONGROUP, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private LocationGroup locationGroup;

    /**
     * Not set by the two-argument constructor, so a new row has rank 0 unless setRank is called
     * before it is saved.
     */
    @DatabaseField(columnName = COLUMN_RANK)
    private int rank;

    public LocationLocationGroup() {
    }

    public LocationLocationGroup(Location location, LocationGroup locationGroup) {
        setLocation(location);
        setLocationGroup(locationGroup);
    }

    public int getId() { return id; }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public LocationGroup getLocationGroup() {
        return locationGroup;
    }

    public void setLocationGroup(LocationGroup locationGroup) {
        this.locationGroup = locationGroup;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

}
