package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Favourite category. With no name given, the table name comes from the class name.
 */
@DatabaseTable
public class FavoriteCategory {

	public static final String COLUMN_CATEGORY = "category";

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_CATEGORY)
	private Category category;

	public FavoriteCategory()
	{
	}

	public Category getCategory() {
		return this.category;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
	
}
