package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationLocationGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationLocationGroupHelper {

	/**
	 * Asynchronously creates or updates the given list of locations and locationgroup
	 *
	 * @param context
	 * @param locations
	 */
	public static void asyncCreateOrUpdate(final Context context, final List<Location> locations, final LocationGroup locationGroup) {
		// Runs on a new plain thread; an SQLException only reaches the log.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					createOrUpdate(context, locations, locationGroup);
				} catch (SQLException e) {
					Logger.log(null, e);
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Creates or updates the given list of Locations and locationgroup in the database
	 *
	 * @param context
	 * @param locations
	 * @throws java.sql.SQLException
	 */
	public static void createOrUpdate(final Context context, final List<Location> locations, final LocationGroup locationGroup) throws SQLException {
		// The locations and their foreign objects are saved first, so every link row points at a
		// stored location.
		LocationHelper.createOrUpdate(context, locations);

		DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

		final List<LocationLocationGroup> locationLocationGroups = new ArrayList<LocationLocationGroup>();
		for (Location location : locations) {
			LocationLocationGroup locationLocationGroup = new LocationLocationGroup();
			locationLocationGroup.setLocationGroup(locationGroup);
			locationLocationGroup.setLocation(location);
			// The rank is copied from getTempRank when saving. Reordering the list afterwards does
			// not change the stored rank.
			locationLocationGroup.setRank(location.getTempRank());

			locationLocationGroups.add(locationLocationGroup);
		}

		final Dao<LocationLocationGroup, Integer> locationLocationGroupDao = databaseHelper.getLocationLocationGroupDao();

		try {
			locationLocationGroupDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (LocationLocationGroup locationLocationGroup : locationLocationGroups) {
						// Each item has its own try, so one failing link row is skipped without
						// aborting the rest of the batch. Nothing reports which rows were skipped.
						try {
							locationLocationGroupDao.createOrUpdate(locationLocationGroup);
						} catch (SQLException e) {
							// a failing item is skipped
						}
					}

					return null;
				}
			});
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// will never occur since we don't throw an exception in the callback
			e.printStackTrace();
		}
	}

	/**
	 * Gets the locations locally associated with the given locationgroup, ordered by rank from 'best' to 'least best'
	 *
	 * @param context
	 * @param locationGroup
	 * @return
	 * @throws SQLException
	 */
	public static List<Location> getLocalRankedLocationsForLocationGroup(Context context, LocationGroup locationGroup) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		Dao<Location, Integer> locationDao = databaseHelper.getLocationDao();

		QueryBuilder<Location, Integer> locationQB = locationDao.queryBuilder();

		Dao<LocationLocationGroup, Integer> locationLocationGroupDao = databaseHelper.getLocationLocationGroupDao();

		QueryBuilder<LocationLocationGroup, Integer> locationLocationGroupQB = locationLocationGroupDao.queryBuilder();
		locationLocationGroupQB.where().eq("locationgroup_id", locationGroup);
		// Ascending order, so a smaller rank is better. For example, rank 1 comes before rank 2.
		locationLocationGroupQB.orderBy("rank", true); // order by best score

		// The join keeps only locations linked to this group and uses the rank ordering of the
		// joined builder.
		return locationQB.join(locationLocationGroupQB).query();
	}

}
