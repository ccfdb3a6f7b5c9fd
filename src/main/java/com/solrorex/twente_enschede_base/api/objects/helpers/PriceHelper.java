/*
 * Saves Price rows in one batch and looks up the prices of an event, using the price DAO from
 * DatabaseHelper.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Price;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PriceHelper {
    /**
     * Each price is created or updated by id; the first SQLException stops the loop and reaches
     * the caller.
     */
    public static void savePrices(Context context, final List<Price> prices) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<Price, Integer> priceDao = databaseHelper.getPriceDao();

        try {
            priceDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Price price : prices) {
                        priceDao.createOrUpdate(price);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    /**
     * Takes a DatabaseHelper directly rather than a Context. Returns all prices whose event column
     * matches the given Event; no match gives an empty list.
     */
    public static List<Price> getPricesForEvent(DatabaseHelper databaseHelper, Event event) throws SQLException {
        Dao<Price, Integer> priceDao = databaseHelper.getPriceDao();
        QueryBuilder<Price, Integer> queryBuilder = priceDao.queryBuilder();
        return queryBuilder.where().eq("event", event).query();
    }

}
