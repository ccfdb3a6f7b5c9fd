/*
 * Stores and reads the many-to-many link between a LocationGroup and its TagGroups. createOrUpdate
 * first saves the tag groups through TagGroupHelper, then writes one LocationGroupTagGroup link
 * per tag group in an ORMLite batch. getTagGroupsForLocationGroup reads the links back by joining
 * the TagGroup table onto the link table.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationGroupTagGroup;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationGroupTagGroupHelper {

	public static void asyncCreateOrUpdate(final Context context, final LocationGroup locationGroup, final List<TagGroup> tagGroups) {
		new AsyncTask<Void>() {
			@Override
			public Void call() throws Exception {
				createOrUpdate(context, locationGroup, tagGroups);
				return null;
			}

			// Failures are only logged with the context; no result or error reaches the caller.
			@Override
			protected void onException(java.lang.Exception e) {
                Logger.log(context, e);
			}
		}.execute();
	}

	public static void createOrUpdate(Context context, final LocationGroup locationGroup, final List<TagGroup> tagGroups) throws SQLException {
		// Tag groups are saved before the links so that each link refers to a stored tag group
		// row.
		TagGroupHelper.createOrUpdate(context, tagGroups);

		// Locationgroups can have multiple taggroups, so first save them
		final List<LocationGroupTagGroup> locationGroupTagGroups = new ArrayList<>();

		for (TagGroup tagGroup : tagGroups) {
			// One link is built per list entry, so a tag group listed twice yields two link
			// objects.
			LocationGroupTagGroup locationGroupTagGroup = new LocationGroupTagGroup(locationGroup, tagGroup);
			locationGroupTagGroups.add(locationGroupTagGroup);
		}

		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(context);
			final Dao<LocationGroupTagGroup, Integer> locationGroupTagGroupDao = helper.getLocationGroupTagGroupDao();

			locationGroupTagGroupDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (LocationGroupTagGroup locationGroupTagGroup : locationGroupTagGroups) {
						locationGroupTagGroupDao.createOrUpdate(locationGroupTagGroup);
					}

					return null;
				}
			});
		} catch (SQLException e) {
			// SQLException propagates to the caller; any other exception from the batch is only
			// logged.
			throw e;
		} catch (Exception e) {
			Logger.log(context, e);
		}
	}

	public static List<TagGroup> getTagGroupsForLocationGroup(Context context, LocationGroup locationGroup) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		Dao<LocationGroupTagGroup, Integer> locationGroupTagGroupDao = databaseHelper.getLocationGroupTagGroupDao();

		QueryBuilder<LocationGroupTagGroup, Integer> locationGroupTagGroupQB = locationGroupTagGroupDao.queryBuilder();
		// Passing the LocationGroup object makes ORMLite compare the foreign column against that
		// group's id.
		locationGroupTagGroupQB.where().eq("locationGroup_id", locationGroup);

		Dao<TagGroup, Integer> tagGroupDao = databaseHelper.getTagGroupDao();
		QueryBuilder<TagGroup, Integer> tagGroupQB = tagGroupDao.queryBuilder();
		// The join keeps only the TagGroup rows that have a matching link row for this group.
		tagGroupQB.join(locationGroupTagGroupQB);

		List<TagGroup> tagGroups = tagGroupQB.query();

		return tagGroups;
	}

}
