/*
 * Loads events from the local ORMLite database or from the API, sorts them by the start of each
 * event's earliest available calendar item, sets each event's next occurrence, and hands the list
 * to a listener. Each asyncRequest method wraps one load in an AsyncTask. The API-backed requests
 * also store the fetched list afterwards on a separate thread through createOrUpdate, which saves
 * the related objects before the events themselves. Local day and query searches chain ORMLite
 * joins (calendar items to rules to events, plus event tags filtered by tag id) and then remove
 * duplicate rows before sorting.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.CalendarItem;
import com.solrorex.twente_enschede_base.api.objects.CalendarRule;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.EventTag;
import com.solrorex.twente_enschede_base.api.objects.GalleryItem;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Price;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class EventHelper {

    /**
     * Runs createOrUpdate on a new thread so the calling onSuccess handler returns at once. An
     * SQLException is only logged and is never reported to a listener. The thread reads the same
     * list object that was just handed to the listener.
     */
    public static void asyncCreateOrUpdate(final Context context, final List<Event> events) {
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    createOrUpdate(context, events);
                } catch (SQLException e) {
                    Logger.log(null, e);
                }
            }
        });
        thread.start();
    }

    /**
     * Puts a list of events in the database, this will check if the objects exists based on primary key.
     *
     * @param context
     * @param events
     */
    public static void createOrUpdate(Context context, final List<Event> events) throws SQLException {
        final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        // Related rows are written before the events that refer to them.
        saveForeignObjects(context, events);
        final Dao<Event, Integer> eventsDao = databaseHelper.getEventDao();

        try {
            // callBatchTasks runs every createOrUpdate as one batch. Each event is inserted or
            // updated according to whether its id already exists.
            eventsDao.callBatchTasks(new Callable<Void>() {
                @Override public Void call() throws SQLException {
                    for (Event event : events) {
                        eventsDao.createOrUpdate(event);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // callBatchTasks declares a plain Exception. SQLExceptions are passed on unchanged and
            // any other exception is wrapped in a RuntimeException, so the method only has to
            // declare SQLException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Save the related objects like locations, price and calendar items
     * @param context
     * @param events
     */
    private static void saveForeignObjects(Context context, List<Event> events) throws SQLException {
        // Collects each kind of related object from every event, so that each helper below is
        // called once with the whole batch.
        List<CalendarRule> calendars = new ArrayList<>();
        List<Price> prices = new ArrayList<>();
        List<Location> locations = new ArrayList<>();
        List<EventTag> eventTags = new ArrayList<>();
        List<GalleryItem> galleryItems = new ArrayList<>();

        for (Event event : events) {
            // Unlike the other collections, this one has no null check, so getBuiltCalendarRules
            // must return a non-null list for every event or the save stops with a
            // NullPointerException.
            calendars.addAll(event.getBuiltCalendarRules());

            if (event.getBuiltPrices() != null) {
                prices.addAll(event.getBuiltPrices());
            }

            if (event.getTags() != null) {
                for (Tag tag : event.getTags()) {
                    // Creates one link row for each event and tag pair. An event with three tags
                    // adds three EventTag objects.
                    eventTags.add(new EventTag(event, tag));
                }
            }

            if (event.getBuiltGalleryItems() != null) {
                galleryItems.addAll(event.getBuiltGalleryItems());
            }

            // Could potentialy contain duplicate locations, but that's not a problem
            // since the LocationHelper will check if it exists.
            if (event.getLocation() != null) {
                locations.add(event.getLocation());
            }
        }

        // Each helper gets the combined list, even when it is empty. saveEventTags creates any
        // missing tags itself before it writes the links.
        CalendarHelper.saveCalendarRules(context, calendars);
        PriceHelper.savePrices(context, prices);
        LocationHelper.createIfNotExists(context, locations);
        EventTagHelper.saveEventTags(context, eventTags);
        GalleryItemHelper.saveGalleryItems(context, galleryItems);
    }

    /**
     * Reads homepage events from the database only and does not store anything afterwards.
     */
    public static AsyncTask<?> asyncRequestSortedLocalHomepageEvents(final Context context,
                                                                     final OnEventsRetrievedListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws SQLException {
                return HomepageEventHelper.getSortedLocalHomepageEvents(context);
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                // A cancelled task drops its result, so a listener never receives a stale list
                // after cancelling.
                if (!this.isCancelled()) {
                    listener.onEventsRetrieved(events);
                }
            }

            // Exceptions reach the listener even when the task has been cancelled.
            @Override protected void onException(Exception e) {
                listener.onException(e);
            }

        }.execute();
    }

    /**
     * Fetches a location's events from the API. The list is passed on in API order: no sort or
     * next-occurrence step runs here.
     */
    public static AsyncTask<?> asyncRequestSortedUpdatedEventsForLocation(final Context context,
                                                                          final ApiHelper apiHelper,
                                                                          final Location location,
                                                                          final OnEventsRetrievedListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override
            public List<Event> call() throws KamaException {
                return apiHelper.getEventsForLocation(location);
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrieved(events);
                    // Storing starts after the listener has been called and runs on its own
                    // thread, so the caller gets the data without waiting for the database write.
                    EventHelper.asyncCreateOrUpdate(context, events);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    public static AsyncTask<?> asyncRequestSortedLocalEventsForLocation(final Context context, final Location location,
                                                                        final OnEventsRetrievedListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws SQLException {
                return getSortedLocalEventsForLocation(context, location);
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrieved(events);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Matches on the foreign location column, then sorts by the full start date-time, because the
     * results can span many days.
     */
    private static List<Event> getSortedLocalEventsForLocation(Context context, Location location) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<Event, Integer> eventDao = databaseHelper.getEventDao();

        QueryBuilder<Event, Integer> qb = eventDao.queryBuilder();
        qb.where().eq("location", location);

        List<Event> events = qb.query();

        EventHelper.sortEventsByDateTime(events);
        EventHelper.calculateNextOccurrences(events);

        return events;
    }

    /**
     * Searches the database for events on the day of dateTime. The listener receives that same
     * dateTime back along with the task that produced the result.
     */
    public static AsyncTask<?> asyncRequestSortedLocalEventsOnDay(final Context context, final String query,
                                                                  final List<Tag> tags, final DateTime dateTime,
                                                                  final OnEventsRetrievedForDayListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws SQLException {
                return getSortedEventsOnDay(context, query, tags, dateTime);
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForDay(events, dateTime, this);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Single-tag form of asyncRequestSortedLocalEventsOnDay. It wraps the tag in a one-element
     * list.
     */
    public static AsyncTask<?> asyncRequestSortedLocalTagEventsOnDay(final Context context, final String query,
                                                                     final Tag tag, final DateTime dateTime,
                                                                     final OnEventsRetrievedForDayListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws SQLException {
                return getSortedEventsOnDay(context, query, Arrays.asList(tag), dateTime);
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForDay(events, dateTime, this);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Builds one joined query: calendar items overlapping the day, then the rules that own them,
     * then the events, with an optional title or subtitle match and an optional tag filter. A null
     * query or null or empty tags leaves that filter out.
     */
    public static List<Event> getSortedEventsOnDay(Context context, String query, Collection<Tag> tags,
                                                   DateTime dateTime) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<Event, Integer> eventDao = databaseHelper.getEventDao();
        Dao<CalendarRule, Integer> calendarRuleDao = databaseHelper.getCalendarRuleDao();
        Dao<CalendarItem, Integer> calendarItemDao = databaseHelper.getCalendarItemDao();
        Dao<EventTag, Integer> eventTagDao = databaseHelper.getEventTagDao();

        // Any time on a day gives a start of 00:00:00.000 and an end of 23:59:59.999 on that same
        // day. Subtracting one millisecond from the next midnight keeps that midnight out of the
        // range.
        DateTime startOfDay = dateTime.withMillisOfDay(0);
        DateTime endOfDay = dateTime.plusDays(1).withMillisOfDay(0).minusMillis(1);

        QueryBuilder<CalendarItem, Integer> qbCalendarItems = calendarItemDao.queryBuilder();
        Where<CalendarItem, Integer> qbCalendarItemsWhere = qbCalendarItems.where();
        // An item matches if it runs across the start of the day, lies entirely within the day,
        // runs across the end of the day, or covers the whole day. For example, an item from 22:00
        // the previous day until 01:00 matches the first case.
        qbCalendarItemsWhere.or(
                qbCalendarItemsWhere.le("starttime", startOfDay).and().ge("endtime", startOfDay),
                qbCalendarItemsWhere.ge("starttime", startOfDay).and().le("endtime", endOfDay),
                qbCalendarItemsWhere.lt("starttime", endOfDay).and().ge("endtime", endOfDay),
                qbCalendarItemsWhere.le("starttime", startOfDay).and().ge("endtime", endOfDay));

        QueryBuilder<CalendarRule, Integer> qbCalendarRules = calendarRuleDao.queryBuilder();
        // The join keeps only rules that have at least one item in the day.
        qbCalendarRules.join(qbCalendarItems);

        QueryBuilder<Event, Integer> qbEvents = eventDao.queryBuilder();
        // With a null query there is no where clause on events, so only the joins limit the
        // result.
        if (query != null) {
            Where<Event, Integer> qbEventsWhere = qbEvents.where();
            // The query matches at the start of the title or at the start of any word after a
            // space. SelectArg binds the text as a parameter. For query "jazz", both "Jazz Night"
            // and "Late jazzy set" can match through the trailing wildcard.
            qbEventsWhere.like("title", new SelectArg(query + "%"))
                    .or()
                    .like("title", new SelectArg("% " + query + "%"));

            // The subtitle conditions are added with OR, so a match in either the title or the
            // subtitle is enough.
            qbEventsWhere.or()
                    .like("subtitle", new SelectArg(query + "%"))
                    .or()
                    .like("subtitle", new SelectArg("% " + query + "%"));
        }

        QueryBuilder<EventTag, Integer> qbEventTags = eventTagDao.queryBuilder();
        // Without tags, no condition is set, but the join below is still made. As an inner join it
        // keeps only events that have at least one EventTag row.
        if (tags != null && !tags.isEmpty()) {
            List<Integer> tagIds = new ArrayList<>();
            for (Tag tag : tags) {
                tagIds.add(tag.getId());
            }
            qbEventTags.where().in("tag_id", tagIds);
        }

        // Joining through rules and through tags gives one row per matching item and tag
        // combination. An event with two items that day and two matching tags comes back four
        // times.
        qbEvents.join(qbCalendarRules);
        qbEvents.join(qbEventTags);

        List<Event> events = qbEvents.query();
        // Removes the repeated rows produced by the joins.
        events = filterDoubleEvents(events);

        // Every result occurs on the same day, so only the time of day is compared.
        EventHelper.sortEventsByTime(events);
        EventHelper.calculateNextOccurrences(events);

        return events;
    }

    /**
     * Searches the database by title and tags without a day limit. Unlike the day search, the
     * subtitle is not matched.
     */
    public static AsyncTask<?> asyncRequestLocalEventsForQuery(final Context context,
                                                               final String query,
                                                               final List<Tag> tags,
                                                               final OnEventsRetrievedForQueryListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws SQLException {
                return getEventsForQuery(context, query, tags);
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForQuery(events, this);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Single-tag form of asyncRequestLocalEventsForQuery.
     */
    public static AsyncTask<?> asyncRequestLocalTagEventsForQuery(final Context context, final String query,
                                                                  final Tag tag,
                                                                  final OnEventsRetrievedForQueryListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws SQLException {
                return getEventsForQuery(context, query, Arrays.asList(tag));
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForQuery(events, this);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Same title and tag joins as getSortedEventsOnDay, but without the calendar join, so events
     * on any date are returned.
     */
    private static List<Event> getEventsForQuery(Context context, String query, List<Tag> tags) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<Event, Integer> eventDao = databaseHelper.getEventDao();
        Dao<EventTag, Integer> eventTagDao = databaseHelper.getEventTagDao();

        QueryBuilder<Event, Integer> qbEvents = eventDao.queryBuilder();
        if (query != null) {
            Where<Event, Integer> qbEventsWhere = qbEvents.where();

            qbEventsWhere
                    .like("title", new SelectArg(query + "%"))
                    .or()
                    .like("title", new SelectArg("% " + query + "%"));
        }

        QueryBuilder<EventTag, Integer> qbEventTag = eventTagDao.queryBuilder();
        // As in the day search, the tag join is always made, so events without any tag rows are
        // left out even when tags is empty.
        if (tags != null && !tags.isEmpty()) {
            List<Integer> tagIds = new ArrayList<>();
            for (Tag tag : tags) {
                tagIds.add(tag.getId());
            }
            qbEventTag.where().in("tag_id", tagIds);
        }

        qbEvents.join(qbEventTag);

        List<Event> events = qbEvents.query();
        events = filterDoubleEvents(events);

        // Results can span many days, so the full start instant is compared rather than the time
        // of day.
        EventHelper.sortEventsByDateTime(events);
        EventHelper.calculateNextOccurrences(events);

        return events;
    }

    /**
     * Sorting and next-occurrence marking happen inside call(), on the task's background side,
     * before onSuccess runs. Only then is the list stored.
     */
    public static AsyncTask<?> asyncRequestUpdatedEventsForDay(final Context context, final ApiHelper apiHelper,
                                                               final DateTime dateTime,
                                                               final String query,
                                                               final List<Tag> tags,
                                                               final OnEventsRetrievedForDayListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws KamaException {
                List<Event> events = apiHelper.getEventsWithQueryForDay(dateTime, query, tags);
                EventHelper.sortEventsByTime(events);
                EventHelper.calculateNextOccurrences(events);
                return events;
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForDay(events, dateTime, this);
                    EventHelper.asyncCreateOrUpdate(context, events);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Single-tag form of asyncRequestUpdatedEventsForDay.
     */
    public static AsyncTask<?> asyncRequestUpdatedTagEventsForDay(final Context context,
                                                                  final ApiHelper apiHelper, final DateTime dateTime,
                                                                  final String query, final Tag tag,
                                                                  final OnEventsRetrievedForDayListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws KamaException {
                List<Event> events = apiHelper.getEventsWithQueryForDay(dateTime, query, Arrays.asList(tag));
                EventHelper.sortEventsByTime(events);
                EventHelper.calculateNextOccurrences(events);
                return events;
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForDay(events, dateTime, this);
                    EventHelper.asyncCreateOrUpdate(context, events);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Asks the API for matching events in the month after dateTime. Those results span several
     * days, so they are sorted by full date-time.
     */
    public static AsyncTask<?> asyncRequestUpdatedEventsForMonthAfterDay(final Context context,
                                                                         final ApiHelper apiHelper,
                                                                         final DateTime dateTime,
                                                                         final String query,
                                                                         final List<Tag> tags,
                                                                         final OnEventsRetrievedForQueryListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws KamaException {
                List<Event> events = apiHelper.getEventsWithQueryForMonthAfterDay(dateTime, query, tags);
                EventHelper.sortEventsByDateTime(events);
                EventHelper.calculateNextOccurrences(events);
                return events;
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForQuery(events, this);
                    EventHelper.asyncCreateOrUpdate(context, events);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Single-tag form of asyncRequestUpdatedEventsForMonthAfterDay.
     */
    public static AsyncTask<?> asyncRequestUpdatedTagEventsForMonthAfterDay(final Context context,
                                                                            final ApiHelper apiHelper,
                                                                            final DateTime dateTime,
                                                                            final String query, final Tag tag,
                                                                            final OnEventsRetrievedForQueryListener listener) {
        return new AsyncTask<List<Event>>() {
            @Override public List<Event> call() throws KamaException {
                List<Event> events = apiHelper.getEventsWithQueryForMonthAfterDay(dateTime, query, Arrays.asList(tag));
                EventHelper.sortEventsByDateTime(events);
                EventHelper.calculateNextOccurrences(events);
                return events;
            }

            @SuppressWarnings("unchecked")
            @Override protected void onSuccess(List<Event> events) {
                if (!this.isCancelled()) {
                    listener.onEventsRetrievedForQuery(events, this);
                    EventHelper.asyncCreateOrUpdate(context, events);
                }
            }

            @Override protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * ORMLite's queryForId returns null when no row has this id. Callers have to handle that case.
     */
    public static Event getEventForId(Context context, int id) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<Event, Integer> eventDao = databaseHelper.getEventDao();
        Event event = eventDao.queryForId(id);
        return event;
    }

    /**
     * Keeps the first copy of each event in the order the events arrive, using Event.equals. Each
     * contains call scans the results so far, so the cost grows with the square of the list size.
     */
    private static List<Event> filterDoubleEvents(List<Event> events) {
        List<Event> results = new ArrayList<>();

        for (Event event : events) {
            if (!results.contains(event)) {
                results.add(event);
            }
        }

        return results;
    }

    /**
     * Orders events by the time of day of their earliest available item and ignores the date. An
     * event at 09:00 two days later (32,400,000 ms into the day) comes before one at 20:00 today
     * (72,000,000 ms).
     */
    public static List<Event> sortEventsByTime(List<Event> events) {
        Collections.sort(events, new Comparator<Event>() {
            @Override public int compare(Event lhs, Event rhs) {
                List<CalendarItem> lhsCIs = lhs.getAvailableCalendarItems();
                List<CalendarItem> rhsCIs = rhs.getAvailableCalendarItems();

                // Sorting inside compare reorders each event's own item list as a side effect.
                // Every event must have at least one available item, or get(0) throws.
                CalendarItem.sortCalendarItems(lhsCIs);
                CalendarItem.sortCalendarItems(rhsCIs);

                CalendarItem lhsCI = lhsCIs.get(0);
                CalendarItem rhsCI = rhsCIs.get(0);

                int lhsTimeOfDayMillis = lhsCI.getStartDateTime().getMillisOfDay();
                int rhsTimeOfDayMillis = rhsCI.getStartDateTime().getMillisOfDay();

                int ret = 0;
                if (lhsTimeOfDayMillis > rhsTimeOfDayMillis) {
                    ret = 1;
                } else if (lhsTimeOfDayMillis < rhsTimeOfDayMillis) {
                    ret = -1;
                }

                return ret;
            }
        });

        return events;
    }

    /**
     * Orders events by the absolute start instant of their earliest available item. The same rule
     * applies: each event needs at least one available item.
     */
    public static List<Event> sortEventsByDateTime(List<Event> events) {
        Collections.sort(events, new Comparator<Event>() {
            @Override public int compare(Event lhs, Event rhs) {
                List<CalendarItem> lhsCIs = lhs.getAvailableCalendarItems();
                List<CalendarItem> rhsCIs = rhs.getAvailableCalendarItems();

                CalendarItem.sortCalendarItems(lhsCIs);
                CalendarItem.sortCalendarItems(rhsCIs);

                CalendarItem lhsCI = lhsCIs.get(0);
                CalendarItem rhsCI = rhsCIs.get(0);

                long lhsStartMillis = lhsCI.getStartDateTime().getMillis();
                long rhsStartMillis = rhsCI.getStartDateTime().getMillis();

                int ret = 0;
                if (lhsStartMillis > rhsStartMillis) {
                    ret = 1;
                } else if (lhsStartMillis < rhsStartMillis) {
                    ret = -1;
                }

                return ret;
            }
        });

        return events;
    }

    /**
     * Sets each event's next occurrence to the first item that does not start before now, or to
     * its last item if all have started. Items at 10:00, 12:00 and 14:00 with now at 13:00: the
     * loop loads 12:00 (i=2), then 14:00 (i=3), stops, and picks index 2, which is 14:00.
     */
    public static List<Event> calculateNextOccurrences(List<Event> events) {
        for (Event event : events) {
            List<CalendarItem> calendarItems = event.getAvailableCalendarItems();

            // Events with a null or empty item list keep whatever next occurrence they already
            // had.
            if (calendarItems != null && !calendarItems.isEmpty()) {
                CalendarItem.sortCalendarItems(calendarItems);
                DateTime lastDateTime = calendarItems.get(0).getStartDateTime();

                int i = 1;
                // When the first item is already in the future, the loop never runs and i-1 picks
                // item 0. When every item has passed, i ends at size() and i-1 picks the last
                // item.
                while (i < calendarItems.size() && lastDateTime.isBefore(DateTime.now())) {
                    lastDateTime = calendarItems.get(i).getStartDateTime();
                    i++;
                }

                event.setNextOccurrence(calendarItems.get(i - 1));
            }
        }

        return events;
    }

    /* ========================================
     *               Listeners
     * ======================================== */

    public interface OnEventsRetrievedListener {
        public void onEventsRetrieved(List<Event> events);

        public void onException(Exception e);
    }

    public interface OnEventsRetrievedForDayListener {
        /**
         * dateTime is the day that was requested, passed back unchanged and not derived from the
         * events.
         */
        public void onEventsRetrievedForDay(List<Event> events, DateTime dateTime, AsyncTask<?> task);

        public void onException(Exception e);
    }

    public interface OnEventsRetrievedForQueryListener {
        public void onEventsRetrievedForQuery(List<Event> events, AsyncTask<?> task);

        public void onException(Exception e);
    }

}
