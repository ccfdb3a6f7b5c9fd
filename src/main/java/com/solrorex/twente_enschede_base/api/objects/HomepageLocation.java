/*
 * Maps one row of homepagelocations, pairing a Location, stored as location_id and loaded on read
 * through foreignAutoRefresh, with an integer rank; the id is assigned by the database on insert.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "homepagelocations")
public class HomepageLocation {

    public static final String COLUMN_RANK = "rank";
    public static final String COLUMN_LOCATION = "location_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_LOCATION)
    private Location location;

    @DatabaseField(columnName = COLUMN_RANK)
    private int rank;

    public HomepageLocation(Location location, int rank) {
        this.location = location;
        this.rank = rank;
    }

    public HomepageLocation() {}
}
