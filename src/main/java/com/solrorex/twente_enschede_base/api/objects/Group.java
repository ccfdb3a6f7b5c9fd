/*
 * Declares the common shape of a named, id-bearing grouping that can supply image URLs, drawable
 * resource ids and counts of its subcategories.
 */
package com.solrorex.twente_enschede_base.api.objects;

import android.content.Context;

import com.solrorex.twente_enschede_base.utils.ResourceUtils;

public interface Group {

	public String getName();

	public int getId();

	public String getImgUrl();

	/**
	 * Returns a resource id for the drawable that matches the requested size and color variant.
	 */
	public int getGroupDrawable(Context context, ResourceUtils.Size size, ResourceUtils.Color color);

    public int getMarkerDrawable(Context context);

	public boolean hasParentCategory();

	public long getNumberOfSubCategories();

}
