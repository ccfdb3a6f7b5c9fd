/*
 * Keeps the set of deals shown on the homepage in a separate HomepageDeal table, where each row
 * links a stored Deal to a rank. Saving first writes the deals through DealHelper and then writes
 * one HomepageDeal per deal. Reading joins Deal with HomepageDeal and keeps only deals whose end
 * time has not passed. clearTable empties only the link table and leaves the Deal rows in place.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.HomepageDeal;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class HomepageDealHelper {

    /**
     * Clears the database table
     *
     * @param context
     * @throws SQLException
     */
    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        TableUtils.clearTable(dbHelper.getConnectionSource(), HomepageDeal.class);
    }

    public static void saveHomepageDeals(Context context, final List<Deal> deals) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

        // Create all deals
        DealHelper.createOrUpdate(context, deals);

        // Create the homepage deals
        final Dao<HomepageDeal, Integer> homepageDealDao = dbHelper.getHomepageDealDao();
        try {
            // Each link row stores the deal together with its getTempRank value as the rank. The
            // deals were written just before this batch, so the links refer to stored deals.
            homepageDealDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Deal deal : deals) {
                        homepageDealDao.createOrUpdate(new HomepageDeal(deal, deal.getTempRank()));
                    }
                    return null;
                }
            });
        } catch (SQLException se) {
            throw se;
        } catch (Exception ex) {
            // Non-SQL failures are logged without a context, and the method then returns normally.
            Logger.log(null, ex);
        }

    }

    /**
     * Getting the Local Homepage Deals that have not ended yet
     *
     * @param context
     * @return List<Deal>
     * @throws SQLException
     */
    public static List<Deal> getLocalHomepageDeals(Context context) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

        // Getting the HomepageDeal dao
        Dao<HomepageDeal, Integer> homepageDealDao = dbHelper.getHomepageDealDao();

        // Getting the Deal dao
        Dao<Deal, Integer> dealDao = dbHelper.getDealDao();
        QueryBuilder<Deal, Integer> dealQB = dealDao.queryBuilder();
        // ge keeps deals ending at or after the current instant. A deal that ended a minute ago
        // drops out, while one ending tonight stays.
        dealQB.where().ge("enddatetime", DateTime.now());

        // The join is an inner join, so only deals that also have a HomepageDeal row are returned.
        // No rank ordering is requested, so the order is whatever the database yields.
        QueryBuilder<Deal, Integer> j = dealQB.join(homepageDealDao.queryBuilder());

        List<Deal> deals = j.query();

        return deals;
    }
}
