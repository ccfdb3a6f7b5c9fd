package com.solrorex.twente_enschede_base.api.objects;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrorex.twente_enschede_base.api.KamaJsonParam;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A group of locations, shaped like Category. Identity is the id alone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "locationgroups")
public class LocationGroup implements Serializable, Group {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PARENT = "parentId";

    @JsonProperty(KamaJsonParam.id)
    @DatabaseField(id = true, columnName = COLUMN_ID)
    private int id;

    @JsonProperty(KamaJsonParam.name)
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @JsonProperty(KamaJsonParam.img)
    @DatabaseField()
    private String imgUrl;

    /**
     * A value of 0 means no parent; see hasParentCategory.
     */
    @JsonProperty(KamaJsonParam.parentid)
    @DatabaseField(columnName = COLUMN_PARENT)
    private int parentId;

    @JsonProperty(KamaJsonParam.desc)
    @DatabaseField()
    private String description;

    @DatabaseField()
    private String appIconString;

    /**
     * This field is not stored in the database. It is 0 after loading until
     * setNumberOfSubCategories is called.
     */
    private long numberOfSubCategories;

    public LocationGroup() { }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getImgUrl() { return this.imgUrl; }

    @Override
    public boolean hasParentCategory() {
        return parentId != 0;
    }

    @Override
    public int getGroupDrawable(Context context, ResourceUtils.Size size, ResourceUtils.Color color) {
        return ResourceUtils.getDrawableResourceId(context, this.appIconString, size, color);
    }

    @Override
    public int getMarkerDrawable(Context context) {
        // Same naming as Category: appicon "Park" becomes "marker_park".
        return ResourceUtils.getDrawableResourceId(context, "marker_" + appIconString, null, null);
    }

    /**
     * Lowercased with Locale.US, as in Category. A null appicon keeps the current value.
     */
    @JsonProperty("appicon")
    public void setAppIcon(String appIconString) {
        if (appIconString != null) {
            this.appIconString = appIconString.toLowerCase(Locale.US);
        }
    }

    public void setNumberOfSubCategories(long amount) { numberOfSubCategories = amount; }

    @Override
    public long getNumberOfSubCategories() {
        return numberOfSubCategories;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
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
        LocationGroup other = (LocationGroup) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
