/*
 * Keeps the events shown on the homepage in a HomepageEvent table, where each row links a stored
 * Event to a rank. Saving writes the events through EventHelper first and then one ranked link per
 * event. Reading joins Event with the link table and asks for ascending rank. Unlike the deal
 * variant, no end-time filter is applied, so past events remain until clearTable empties the link
 * table.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.HomepageEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class HomepageEventHelper {

    /**
     * Clears the database table
     *
     * @param context
     * @throws SQLException
     */
    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        TableUtils.clearTable(dbHelper.getConnectionSource(), HomepageEvent.class);
    }

    public static void saveHomepageEvents(Context context, final List<Event> events) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);

        // Create all events
        EventHelper.createOrUpdate(context, events);

        // Create the homepage events
        final Dao<HomepageEvent, Integer> homepageEventDao = dbHelper.getHomepageEventDao();
        try {
            homepageEventDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Event event : events) {
                        // The rank comes from getTempRank on each event. For example, events
                        // carrying temp ranks 2, 1 and 3 are stored with those ranks, and rank 1
                        // is meant to come first when read back.
                        homepageEventDao.createOrUpdate(new HomepageEvent(event, event.getTempRank()));
                    }
                    return null;
                }
            });
        } catch (SQLException se) {
            throw se;
        } catch (Exception ex) {
            // Non-SQL failures are only logged, with a null context, and the caller sees a normal
            // return.
            Logger.log(null, ex);
        }

    }

    /**
     * Getting the Local Homepage Events DB table sorted off rank
     *
     * @param context
     * @return List<Event>
     * @throws SQLException
     */
    public static List<Event> getSortedLocalHomepageEvents(Context context) throws SQLException {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        Dao<HomepageEvent, Integer> heDao = dbHelper.getHomepageEventDao();
        QueryBuilder<HomepageEvent, Integer> heQB = heDao.queryBuilder();
        // Rank lives on HomepageEvent rather than Event, so the ascending order is set on the
        // link-table side of the join.
        heQB.orderBy("rank", true);

        Dao<Event, Integer> eventDao = dbHelper.getEventDao();
        QueryBuilder<Event, Integer> eQB = eventDao.queryBuilder();

        // The inner join returns only events that have a HomepageEvent row. Events saved elsewhere
        // but never placed on the homepage are excluded.
        List<Event> events = eQB.join(heQB).query();

        return events;
    }

}
