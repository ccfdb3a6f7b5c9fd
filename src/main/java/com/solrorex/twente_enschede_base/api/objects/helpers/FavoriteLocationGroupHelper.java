/*
 * Keeps the user's favourite location groups as FavoriteLocationGroup rows in the local database
 * and returns them as plain LocationGroup objects. Saving wraps a group in a new row. Deleting
 * matches the locationGroup column against the given group. Reading unwraps the stored rows in the
 * order queryForAll returns them.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.FavoriteLocationGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteLocationGroupHelper {

    public static List<LocationGroup> getFavoriteLocationGroups(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavoriteLocationGroup, Integer> locationGroupDao = helper.getFavoriteLocationGroupDao();
        List<FavoriteLocationGroup> favoriteLocationGroups = locationGroupDao.queryForAll();

        List<LocationGroup> locationGroups = new ArrayList<>();
        // An empty table gives an empty list; a row whose group is null adds a null entry to the
        // result.
        for (FavoriteLocationGroup favoriteLocationGroup : favoriteLocationGroups) {
            locationGroups.add(favoriteLocationGroup.getLocationGroup());
        }
        return locationGroups;
    }


    public static void saveFavoriteLocationGroup(Context context, LocationGroup locationGroup) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavoriteLocationGroup, Integer> locationGroupDao = helper.getFavoriteLocationGroupDao();

        FavoriteLocationGroup favoriteLocationGroup = new FavoriteLocationGroup();
        favoriteLocationGroup.setLocationGroup(locationGroup);

        // createOrUpdate picks insert or update from the wrapper's id, and no id is set on this
        // new object before the call.
        locationGroupDao.createOrUpdate(favoriteLocationGroup);
    }


    public static void deleteFavoriteLocationGroup(Context context, LocationGroup locationGroup) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavoriteLocationGroup, Integer> locationGroupDao = helper.getFavoriteLocationGroupDao();

        DeleteBuilder<FavoriteLocationGroup, Integer> deleteBuilder = locationGroupDao.deleteBuilder();
        // The LocationGroup object is the match value for the locationGroup column, so every row
        // holding that group goes; the prepared statement is then run through the DAO's delete.
        deleteBuilder.where().eq("locationGroup", locationGroup);

        locationGroupDao.delete(deleteBuilder.prepare());
    }
}
