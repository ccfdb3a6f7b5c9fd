/*
 * Stores a favourite location group as a foreign link to LocationGroup, in a table whose name is
 * not set here. The group is assigned through the setter, since only a no-argument constructor
 * exists.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class FavoriteLocationGroup {

	public static final String COLUMN_LOCATIONGROUP = "locationGroup";

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_LOCATIONGROUP)
	private LocationGroup group;

	public FavoriteLocationGroup()
	{
	}

	public LocationGroup getLocationGroup() {
		return this.group;
	}
	public void setLocationGroup(LocationGroup group) {
		this.group = group;
	}
	
}
