/*
 * Stores a favourite location as a generated id plus an auto-refreshing foreign link to Location.
 * This class declares no table name of its own.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;

public class FavLocation {

	public static final String COLUMN_LOCATION = "location_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_LOCATION)
    private Location location;

    public FavLocation() {}

    public FavLocation(Location location) {
        this.location = location;
    }

	public Location getLocation() {
		return location;
	}
    
}
