/*
 * Decides whether the app should call the API again for deals, locations, tag groups, events or
 * homepage slides, and records each successful call. Each public pair builds one key from its
 * arguments. Callers ask shouldUpdate before a call and call updated after it succeeds, with the
 * same arguments so that the keys match. The last success is stored as a millisecond timestamp in
 * the default shared preferences, under PREFIX plus the key.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import org.joda.time.DateTime;

import java.util.Collection;

/**
 * Remembers when each kind of API call last succeeded, so screens can use the local database
 * instead while the data is fresh. A call is due when it never ran or ran more than UPDATEINTERVAL
 * ago. The times are kept in the default shared preferences, one key per call and arguments.
 */
public class ApiCallUtils {

	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long UPDATEINTERVAL = 60 * 60 * 1000;

	/**
	 * Keeps these entries apart from other keys in the same preferences, as in "apicall_deals".
	 */
	private static final String PREFIX = "apicall_";

	public static boolean shouldUpdateDeals(Context context) {
		return shouldUpdate(context, "deals");
	}

	public static void updatedDeals(Context context) {
		updated(context, "deals");
	}

	public static boolean shouldUpdateLocations(Context context, Group group, Collection<Tag> tags) {
		return shouldUpdate(context, getLocationsKey(group, tags));
	}

	public static void updatedLocations(Context context, Group group, Collection<Tag> tags) {
		updated(context, getLocationsKey(group, tags));
	}

	/**
	 * A single tag has its own key, separate from the group-and-tags keys.
	 */
	public static boolean shouldUpdateLocations(Context context, Tag tag) {
		return shouldUpdate(context, "locations_tag_" + tag.getId());
	}

	public static void updatedLocations(Context context, Tag tag) {
		updated(context, "locations_tag_" + tag.getId());
	}

	public static boolean shouldUpdateTagGroupsForCategory(Context context, Category category) {
		return shouldUpdate(context, "taggroups_category_" + category.getId());
	}

	public static void updatedTagGroupsForCategory(Context context, Category category) {
		updated(context, "taggroups_category_" + category.getId());
	}

	public static boolean shouldUpdateTagGroupsForLocationGroup(Context context, LocationGroup locationGroup) {
		return shouldUpdate(context, "taggroups_locationgroup_" + locationGroup.getId());
	}

	public static void updatedTagGroupsForLocationGroup(Context context, LocationGroup locationGroup) {
		updated(context, "taggroups_locationgroup_" + locationGroup.getId());
	}

	public static boolean shouldUpdateEvents(Context context, String query, Collection<Tag> tags, DateTime day) {
		return shouldUpdate(context, getEventsKey(query, tags, day));
	}

	public static void updatedEvents(Context context, String query, Collection<Tag> tags, DateTime day) {
		updated(context, getEventsKey(query, tags, day));
	}

	public static boolean shouldUpdateHomepageSlides(Context context) {
		return shouldUpdate(context, "homepageslides");
	}

	public static void updatedHomepageSlides(Context context) {
		updated(context, "homepageslides");
	}

	/**
	 * For example, a Category with id 5 and tags 3 and 7 gives "locations_Category_5_3-7-".
	 */
	private static String getLocationsKey(Group group, Collection<Tag> tags) {
		// The class's simple name keeps a Category and another Group type with the same id apart.
		return "locations_" + group.getClass().getSimpleName() + "_" + group.getId() + "_" + getTagsKey(tags);
	}

	/**
	 * A null query counts as an empty one. For example, query "jazz" and no tags on 3 May 2014
	 * give "events_jazz__2014-05-03".
	 */
	private static String getEventsKey(String query, Collection<Tag> tags, DateTime day) {
		// The day is formatted to its date only, so two times on the same calendar day share a
		// key.
		return "events_" + (query == null ? "" : query) + "_" + getTagsKey(tags) + "_" + day.toString("yyyy-MM-dd");
	}

	/**
	 * Tags are written in iteration order, so tags 3 then 7 and tags 7 then 3 give different keys.
	 * Null or empty tags give an empty string.
	 */
	private static String getTagsKey(Collection<Tag> tags) {
		StringBuilder sb = new StringBuilder();
		if (tags != null) {
			for (Tag tag : tags) {
				sb.append(tag.getId()).append("-");
			}
		}
		return sb.toString();
	}

	private static boolean shouldUpdate(Context context, String key) {
		// A key never written reads as 0, so the first call is always due. Example: after a
		// success at 10:00 the call is not due at 11:00 exactly, and is due from just after 11:00.
		long lastUpdate = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFIX + key, 0);
		return System.currentTimeMillis() - lastUpdate > UPDATEINTERVAL;
	}

	private static void updated(Context context, String key) {
		// commit writes before returning. The stored time is when this method runs, not when the
		// request started.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREFIX + key, System.currentTimeMillis()).commit();
	}

}
