/*
 * Keeps the locations shown on the homepage in a HomepageLocation table, where each row links a
 * stored Location to a rank. saveHomepageLocations first writes the locations through
 * LocationHelper, then writes one link row per location inside a batch. getLocalHomepageLocations
 * joins Location with that table and orders by the stored rank. clearTable removes only the link
 * rows, so the Location rows stay available to other queries.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.HomepageLocation;
import com.solrorex.twente_enschede_base.api.objects.Location;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class HomepageLocationHelper {

    /**
     * Clears the database table
     *
     * @param context
     * @throws SQLException
     */
    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        TableUtils.clearTable(dbHelper.getConnectionSource(), HomepageLocation.class);
    }

    public static void saveHomepageLocations(Context context, final List<Location> locations) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

        // Create all Locations
        LocationHelper.createOrUpdate(context, locations);

        // Create the homepage locations
        final Dao<HomepageLocation, Integer> homepageLocationDao = dbHelper.getHomepageLocationDao();
        try {
            homepageLocationDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Location location : locations) {
                        // The link row's rank is the location's getTempRank value at save time. A
                        // location with temp rank 4 is stored with rank 4 and is meant to sort
                        // after one with rank 2.
                        homepageLocationDao.createOrUpdate(new HomepageLocation(location, location.getTempRank()));
                    }
                    return null;
                }
            });
        } catch (SQLException se) {
            throw se;
        } catch (Exception ex) {
            // Non-SQL failures are logged with a null context, and the method returns as if the
            // save worked.
            Logger.log(null, ex);
        }

    }

    /**
     * Getting the Local Homepage Locations DB table sorted off rank
     *
     * @param context
     * @return List<Location>
     * @throws SQLException
     */
    public static List<Location> getLocalHomepageLocations(Context context) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

        // Getting the HomepageLocation dao
        Dao<HomepageLocation, Integer> hlDao = dbHelper.getHomepageLocationDao();
        QueryBuilder<HomepageLocation, Integer> hlQB = hlDao.queryBuilder();
        // true means ascending, so the lowest rank is meant to come first. The ordering is placed
        // on the HomepageLocation builder because Location has no rank column of its own.
        hlQB.orderBy("rank", true);


        // Getting the Location dao
        Dao<Location, Integer> lDao = dbHelper.getLocationDao();
        QueryBuilder<Location, Integer> locationQB = lDao.queryBuilder();
        // An inner join, so locations without a HomepageLocation row are left out of the result.
        QueryBuilder<Location, Integer> j = locationQB.join(hlQB);

        List<Location> locations = j.query();

        return locations;
    }

}
