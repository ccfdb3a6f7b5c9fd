package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row placing a location in a category, with a rank.
 */
@DatabaseTable(tableName = "locationcategories")
public class LocationCategory {

    public static final String COLUMN_CATEGORY = "category_id";
    public static final String COLUMN_LOCATION = "location_id";
    public static final String COLUMN_RANK = "rank";

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * uniqueCombo on both foreign columns makes each location/category pair unique, as in
     * LocationLocationGroup.
     */
    @DatabaseField(columnName = COLUMN_LOCATION, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Location location;

    @DatabaseField(columnName = COLUMN_CATEGORY, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Category category;

    @DatabaseField(columnName = COLUMN_RANK)
    private int rank;

    public LocationCategory() {
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

}
