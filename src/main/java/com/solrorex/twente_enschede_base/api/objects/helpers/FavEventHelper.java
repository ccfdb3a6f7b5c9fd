/*
 * Stores the events the user marked as favourite as FavEvent rows in the local database, reached
 * through the DAO that DatabaseHelper gives for the Context. Adding writes one row per call.
 * Deleting and the favourite check both match rows on the event_id column. The full list is loaded
 * inside an AsyncTask that reports to a listener. No state is kept between calls; each method
 * fetches the helper and DAO again.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.FavEvent;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class FavEventHelper {


    /**
     * Inserts a new row on every call, so adding the same event twice leaves two rows; isFavorite
     * still answers true and deleteFavEvent removes both, since they work by event id.
     */
    public static void addFavEvent(Context context, Event event) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavEvent, Integer> favEventDao = helper.getFavEventDao();

        FavEvent favEvent = new FavEvent(event);

        favEventDao.create(favEvent);
    }

    /**
     * Delegates to the Event overload, so every row for that event's id is removed, not only this
     * FavEvent; the wrapper's event must be non-null because its id is read.
     */
    public static void deleteFavEvent(Context context, FavEvent favEvent) throws SQLException {
        deleteFavEvent(context, favEvent.getEvent());
    }

    public static void deleteFavEvent(Context context, Event event) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavEvent, Integer> favEventDao = helper.getFavEventDao();

        DeleteBuilder<FavEvent, Integer> favEventDB = favEventDao.deleteBuilder();
        favEventDB.where().eq("event_id", event.getId());
        favEventDB.delete();
    }


    public static boolean isFavorite(Context context, Event event) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavEvent, Integer> favEventDao = helper.getFavEventDao();

        QueryBuilder<FavEvent, Integer> favEventQB = favEventDao.queryBuilder();
        favEventQB.where().eq("event_id", event.getId());
        // setCountOf(true) makes the query a row count, which countOf(PreparedQuery) needs; two
        // duplicate rows give 2 and return true, no rows give 0 and false.
        favEventQB.setCountOf(true);

        PreparedQuery<FavEvent> favEventPQ = favEventQB.prepare();
        return favEventDao.countOf(favEventPQ) > 0;
    }


    private static List<FavEvent> getAllFavEvents(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        Dao<FavEvent, Integer> favEventDao = helper.getFavEventDao();
        List<FavEvent> favEvents = favEventDao.queryForAll();

        Iterator<FavEvent> iter = favEvents.iterator();
        while(iter.hasNext())
        {
            // Rows whose event reference comes back null are dropped, so the listener only gets
            // favourites that carry an event; removal goes through the iterator because removing
            // from the list during iteration would throw ConcurrentModificationException.
            if(iter.next().getEvent() == null)
            {
                iter.remove();
            }
        }

        return favEvents;
    }


    public static AsyncTask<?> asyncRequestFavEvents(final Context context,
                                                     final OnFavEventsRetrievedListener listener) {
        // The loaded list is passed to onFavEventsRetrieved, and an exception thrown by call(),
        // such as an SQLException from the query, is passed to onException; the value from
        // execute() is returned to the caller.
        return new AsyncTask<List<FavEvent>>() {
            @Override
            public List<FavEvent> call() throws Exception {
                return getAllFavEvents(context);
            }

            @Override
            protected void onSuccess(List<FavEvent> favEvents) {
                listener.onFavEventsRetrieved(favEvents);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }


    public interface OnFavEventsRetrievedListener {
        void onException(Exception e);

        void onFavEventsRetrieved(List<FavEvent> favEvents);
    }
}
