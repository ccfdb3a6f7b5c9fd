/*
 * Persists a link row that ties one Category to one TagGroup. Both references use foreign
 * auto-refresh, so loading a row also loads the full Category and TagGroup objects.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categorytaggroups")
public class CategoryTagGroup {

	public static final String COLUMN_CATEGORY = "category_id";
	public static final String COLUMN_TAGGROUP = "taggroup_id";

	/**
	 * The row key is generated by the database, so a link built with the two-argument constructor
	 * has id 0 until ORMLite inserts it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_CATEGORY)
    private Category category;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_TAGGROUP)
    private TagGroup tagGroup;

	/**
	 * ORMLite needs this no-argument constructor to create instances when it reads rows.
	 */
	public CategoryTagGroup() {}

    public CategoryTagGroup(Category category, TagGroup tagGroup) {
        this.category = category;
        this.tagGroup = tagGroup;
    }

    public int getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }

    public TagGroup getTagGroup() {
        return tagGroup;
    }

}
