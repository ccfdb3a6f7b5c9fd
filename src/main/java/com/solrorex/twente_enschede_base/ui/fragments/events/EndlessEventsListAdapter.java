/*
 * Loads one day of events per page and appends them to the wrapped list only if no reset happened
 * meanwhile. Events come from the API when `ApiCallUtils` says an update is due, and otherwise
 * from local storage via `EventHelper`. Each event is stamped with the day it was loaded for. A
 * load always reports more data, so the list keeps extending to later days.
 */
package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.content.Context;

import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class EndlessEventsListAdapter extends AbstractEndlessEventsListAdapter {

    /**
     * Holds the page loaded in the background until `appendCachedData` hands it to the wrapped
     * adapter.
     */
    private List<Event> mCachedEvents;

    public EndlessEventsListAdapter(Context context, EventsListAdapter wrapped) {
        super(context, wrapped);
    }

    @Override
    protected boolean cacheInBackground(DateTime onDay, String query, Collection<Tag> tags) throws Exception {
        // Get new events from the API
        if (ApiCallUtils.shouldUpdateEvents(getContext(), null, null, onDay)) {
            mCachedEvents = getApiHelper().getEventsWithQueryForDay(onDay, query, tags);
            // API results are sorted by time and given their next occurrences here; the local path
            // already returns them sorted.
            EventHelper.sortEventsByTime(mCachedEvents);
            EventHelper.calculateNextOccurrences(mCachedEvents);
        }
        else {
            mCachedEvents = EventHelper.getSortedEventsOnDay(getContext(), query, tags, onDay);
        }

        for (Event event : mCachedEvents) {
            event.setRetrievedForDayDateTime(onDay);
        }

        // Always true, so scrolling to the end keeps requesting the next day.
        return true;
    }

    @Override
    protected void appendCachedData() {
        if (isCurrentPage()) {
            getWrappedAdapter().addEvents(mCachedEvents);
        }
        // The cache is emptied whether the page was appended or dropped as stale.
        mCachedEvents.clear();
    }

}
