/*
 * Keeps favourite locations as FavLocation rows in the local database, following the same scheme
 * as the event favourites. Adding inserts one row per call, deleting and the favourite check match
 * on location_id, and the full list is read inside an AsyncTask that reports to a listener. Unlike
 * the event list, the loaded rows are returned as queried, with no removal of entries whose
 * location is missing.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.FavLocation;
import com.solrorex.twente_enschede_base.api.objects.Location;

import java.sql.SQLException;
import java.util.List;

public class FavLocationHelper {


    /**
     * A second call for the same location adds a duplicate row; isFavorite still reports it as a
     * favourite, and deleteFavLocation removes both rows together.
     */
    public static void addFavLocation(Context context, Location location) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavLocation, Integer> favLocationDao = helper.getFavLocationDao();

        FavLocation favLocation = new FavLocation(location);
        favLocationDao.create(favLocation);
    }

    /**
     * Removes by the wrapped location's id, so all rows for that location go; the FavLocation must
     * hold a non-null location.
     */
    public static void deleteFavLocation(Context context, FavLocation favLocation) throws SQLException {
        deleteFavLocation(context, favLocation.getLocation());
    }

    public static void deleteFavLocation(Context context, Location location) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavLocation, Integer> favLocationDao = helper.getFavLocationDao();

        DeleteBuilder<FavLocation, Integer> favLocationDB = favLocationDao.deleteBuilder();
        favLocationDB.where().eq("location_id", location.getId());
        favLocationDB.delete();
    }


    public static boolean isFavorite(Context context, Location location) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavLocation, Integer> favLocationDao = helper.getFavLocationDao();

        QueryBuilder<FavLocation, Integer> favLocationQB = favLocationDao.queryBuilder();
        favLocationQB.where().eq("location_id", location.getId());
        // countOf needs setCountOf(true) on the prepared query; any count above zero, such as 1 or
        // 2, means the location is a favourite.
        favLocationQB.setCountOf(true);

        PreparedQuery<FavLocation> favLocationPQ = favLocationQB.prepare();
        return favLocationDao.countOf(favLocationPQ) > 0;
    }


    private static List<FavLocation> getAllFavLocations(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavLocation, Integer> favLocationDao = helper.getFavLocationDao();
        return favLocationDao.queryForAll();
    }


    /**
     * call() loads every row. The result reaches onFavLocationsRetrieved, and a thrown exception,
     * such as an SQLException from the query, reaches onException. The value from execute() is
     * handed back to the caller.
     */
    public static AsyncTask<?> asyncRequestFavLocations(final Context context,
                                                        final OnFavLocationsRetrievedListener listener) {
        return new AsyncTask<List<FavLocation>>() {
            @Override
            public List<FavLocation> call() throws Exception {
                return getAllFavLocations(context);
            }

            @Override
            protected void onSuccess(List<FavLocation> favLocations) {
                listener.onFavLocationsRetrieved(favLocations);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }


    public interface OnFavLocationsRetrievedListener {
        void onException(Exception e);

        void onFavLocationsRetrieved(List<FavLocation> favLocations);
    }
}
