/*
 * Models a category that Jackson fills from JSON and ORMLite stores in the categories table,
 * exposed through the Group interface. Categories form a tree through the parent id, where 0 means
 * top level. The icon name from the appicon key is lower-cased and turned into drawable resource
 * ids through ResourceUtils. Identity rests on id alone, so equals and hashCode let a category
 * built from just an id match a fully loaded one in sets and maps.
 */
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

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "categories")
public class Category implements Serializable, Group {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PARENT = "parent";
    public static final String COLUMN_MENU = "menu";

    @JsonProperty(KamaJsonParam.id)
    @DatabaseField(id = true, columnName = COLUMN_ID)
    private int id;

    @JsonProperty(KamaJsonParam.name)
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @JsonProperty(KamaJsonParam.url)
    @DatabaseField()
    private String url;

    @JsonProperty(KamaJsonParam.img)
    @DatabaseField()
    private String imgUrl;

    @JsonProperty(KamaJsonParam.parentcat)
    @DatabaseField(columnName = COLUMN_PARENT)
    private int parentCategoryId;

    @JsonProperty(KamaJsonParam.desc)
    @DatabaseField()
    private String description;

    /**
     * Filled only through setAppIcon; it holds the lower-cased icon name used for both drawable
     * lookups.
     */
    @DatabaseField()
    private String appIconString;

    /**
     * Has no JSON key and is set through setMenu; the menu column makes it usable in queries.
     */
    @DatabaseField(columnName = COLUMN_MENU)
    private boolean isMenu;

    /**
     * This is neither a database nor a JSON field, so it stays 0 until setNumberOfSubCategories is
     * called on the object.
     */
    private long numberOfSubCategories;

    public Category() { }

    /**
     * Builds a placeholder with only an id, which still equals any loaded category that has that
     * id.
     */
    public Category(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) { this.id = id; }

    @Override
    public String getName() {
        return name;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public String getImgUrl() { return this.imgUrl; }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    @Override
    public boolean hasParentCategory() {
        // A parentcat of 0, also the int default when the key is absent, marks a top-level
        // category.
        return parentCategoryId != 0;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int getGroupDrawable(Context context, ResourceUtils.Size size, ResourceUtils.Color color) {
        return ResourceUtils.getDrawableResourceId(context, this.appIconString, size, color);
    }

    @Override
    public int getMarkerDrawable(Context context) {
        // Marker drawables use a "marker_" prefix, so icon "park" looks up "marker_park", with no
        // size or colour variant passed.
        return ResourceUtils.getDrawableResourceId(context, "marker_" + appIconString, null, null);
    }

    @JsonProperty("appicon")
    public void setAppIcon(String appIconString) {
        // A null value leaves the old icon. Locale.US keeps the lower-casing independent of device
        // language.
        if (appIconString != null) {
            this.appIconString = appIconString.toLowerCase(Locale.US);
        }
    }

    public boolean isMenu() {
        return isMenu;
    }

    public void setMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }

    public void setNumberOfSubCategories(long amount) { numberOfSubCategories = amount; }

    @Override
    public long getNumberOfSubCategories() {
        return numberOfSubCategories;
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals; for example, id 5 gives 31 * 1 + 5 = 36.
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
        // Requires the exact same class, so an instance of a subclass with the same id is not
        // equal.
        if (getClass() != obj.getClass())
            return false;
        Category other = (Category) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
