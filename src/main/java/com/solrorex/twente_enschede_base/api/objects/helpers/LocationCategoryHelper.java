/*
 * Stores which locations belong to a category, each with a rank, and reads them back per category
 * in rank order. createOrUpdate first writes the locations through LocationHelper, then builds one
 * LocationCategory per location and writes them in a batch. asyncCreateOrUpdate runs that same
 * work on a new thread and only logs SQL failures. getLocalRankedLocationsForCategory joins
 * Location with LocationCategory filtered to one category.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores locations together with their relation to a category.
 */
public class LocationCategoryHelper {

    /**
     * Fire-and-forget. It returns before the save finishes and logs SQLExceptions with a null
     * context instead of reporting them.
     */
    public static void asyncCreateOrUpdate(final Context context, final List<Location> locations, final Category category) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    createOrUpdate(context, locations, category);

                } catch (SQLException e) {
                    Logger.log(null, e);
                }
            }

        }).start();
    }

    /**
     * Creating the locations and creating a relation between all the locations and the category
     *
     * @param context
     * @param locations
     * @param category
     * @throws java.sql.SQLException
     */
    public static void createOrUpdate(Context context, final List<Location> locations, Category category) throws SQLException {

        // Create all the locations
        LocationHelper.createOrUpdate(context, locations);

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

        // The link objects are built before the batch starts, so the batch callable only has to
        // write them.
        final List<LocationCategory> locationCategories = new ArrayList<>();
        for (Location location : locations) {
            LocationCategory lc = new LocationCategory();
            lc.setCategory(category);
            lc.setLocation(location);
            // The rank is the location's getTempRank value. Locations passed in with temp ranks 1,
            // 2 and 3 give link rows ranked 1, 2 and 3 for this category.
            lc.setRank(location.getTempRank());
            locationCategories.add(lc);
        }

        final Dao<LocationCategory, Integer> locationCategoryDao = dbHelper.getLocationCategoryDao();
        try {
            locationCategoryDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (LocationCategory lc : locationCategories) {
                        // Each write has its own catch, so a failing row does not stop the rest.
                        // If the second of three links throws, the first and third are still
                        // written.
                        try {
                            locationCategoryDao.createOrUpdate(lc);
                        } catch (java.sql.SQLException se) {
                            // When one sub-task fails, we are just going to continue
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException se) {
            throw se;
        } catch (Exception ex) {
            // Non-SQL failures from the batch are printed to the error stream, and the method
            // returns normally.
            ex.printStackTrace();
        }
    }


    /**
     * Getting the locations of the given category, sorted by rank
     *
     * @param context
     * @param category
     * @return
     */
    public static List<Location> getLocalRankedLocationsForCategory(Context context, Category category) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

        // Outer query on the locations
        Dao<Location, Integer> locationDao = dbHelper.getLocationDao();
        QueryBuilder<Location, Integer> locationQB = locationDao.queryBuilder();

        // Doing the join
        Dao<LocationCategory, Integer> locationCategoryDao = dbHelper.getLocationCategoryDao();
        QueryBuilder<LocationCategory, Integer> locationCategoryQB = locationCategoryDao.queryBuilder();
        // ORMLite accepts the Category object for the foreign column and compares by its id, so
        // only links to this category match.
        locationCategoryQB.where().eq("category_id", category);
        locationCategoryQB.orderBy("rank", true);

        // The inner join returns only locations linked to the category. The ascending rank order
        // is set on the LocationCategory side, where the rank is stored.
        QueryBuilder<Location, Integer> j = locationQB.join(locationCategoryQB);

        List<Location> locations = j.query();

        return locations;
    }
}
