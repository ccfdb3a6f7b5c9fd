/*
 * Keeps the user's favourite categories as FavoriteCategory rows in the local database and returns
 * them as plain Category objects. Saving wraps a Category in a new row. Deleting matches the
 * category column against the given Category. Reading unwraps the stored rows in the order
 * queryForAll returns them.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.FavoriteCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteCategoryHelper {

    public static List<Category> getFavoriteCategories(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavoriteCategory, Integer> categoryDao = helper.getFavoriteCategoryDao();
        List<FavoriteCategory> favoriteCategories = categoryDao.queryForAll();

        List<Category> categories = new ArrayList<>();
        // An empty table gives an empty list; a row whose category is null adds a null entry to
        // the result.
        for (FavoriteCategory favoriteCategory : favoriteCategories) {
            categories.add(favoriteCategory.getCategory());
        }
        return categories;
    }


    public static void saveFavoriteCategory(Context context, Category category) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavoriteCategory, Integer> categoryDao = helper.getFavoriteCategoryDao();

        FavoriteCategory favoriteCategory = new FavoriteCategory();
        favoriteCategory.setCategory(category);

        // createOrUpdate picks insert or update from the wrapper's id, and no id is set on this
        // new object before the call.
        categoryDao.createOrUpdate(favoriteCategory);
    }


    public static void deleteFavoriteCategory(Context context, Category category) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavoriteCategory, Integer> categoryDao = helper.getFavoriteCategoryDao();

        DeleteBuilder<FavoriteCategory, Integer> deleteBuilder = categoryDao.deleteBuilder();
        // The Category object itself is the match value for the category column, so every row
        // holding that category is removed by the prepared delete.
        deleteBuilder.where().eq("category", category);

        categoryDao.delete(deleteBuilder.prepare());
    }
}
