/*
 * Supplies the rows and sticky day headers for a list of events, kept in the order they were
 * added. addEventsForDay stamps each event with the day it was fetched for, and that stamp drives
 * both the header text and the header id that groups rows under one header. Each row is a reused
 * or new SmallListItemView showing the title, the earliest start time, a sub-subtitle from the
 * application object and the event image.
 */
package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.objects.CalendarItem;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.ui.widget.SmallListItemView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter containing a list of events.
 */
public class EventsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    //========================================================
    // Fields
    //========================================================

    private final Context mContext;
    /**
     * List order is display order; rows that share a header id sit together under one header only
     * if they were added next to each other.
     */
    private final List<Event> mEvents;

    //========================================================
    // Constructors
    //========================================================

    public EventsListAdapter(Context context) {
        mContext = context;
        mEvents = new ArrayList<>();
    }

    //========================================================
    // Manage events list
    //========================================================

    public void clear() {
        mEvents.clear();
        notifyDataSetChanged();
    }

    /**
     * Mutates the given Event objects by stamping their retrieval day before appending, then
     * refreshes the list.
     */
    public void addEventsForDay(Collection<Event> events, DateTime retrievedForDateTime) {
        for (Event e : events) {
            e.setRetrievedForDayDateTime(retrievedForDateTime);
        }
        mEvents.addAll(events);
        notifyDataSetChanged();
    }

    /**
     * Appends the events as they are, without stamping a retrieval day and without calling
     * notifyDataSetChanged.
     */
    public void addEvents(Collection<Event> events) {
        mEvents.addAll(events);
    }

    //========================================================
    // Adapter
    //========================================================

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public Event getItem(int position) {
        // A position past the end yields null rather than an exception; getItemId and both header
        // methods check for that.
        return position < mEvents.size() ? mEvents.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Event item = getItem(position);
        return item != null ? item.getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event event = getItem(position);
        return getRowView(convertView, event);
    }

    private View getRowView(View convertView, Event event) {
        // Get or create the view of this row
        final SmallListItemView view;
        // A recycled view is reused only when it is a SmallListItemView; any other view is
        // replaced by a new row.
        if (convertView != null && convertView instanceof SmallListItemView) {
            view = (SmallListItemView) convertView;
        } else {
            view = new SmallListItemView(mContext);
        }

        // Set title
        view.setTitle(event.getTitle());

        // First available start time as subtitle
        view.setSubtitle(getStartTimeString(event));
        // The application context must be a TwenteEnschedeApplication, which builds the
        // sub-subtitle for the event.
        view.setSubSubtitle(((TwenteEnschedeApplication) mContext.getApplicationContext()).getSmallListItemSubSubtitle(event));
        view.setImageUrl(event.getImgUrl(), false);

        return view;
    }

    private String getStartTimeString(Event event) {
        String result = null;
        List<CalendarItem> calendarItems = event.getAvailableCalendarItems();
        if (calendarItems != null && !calendarItems.isEmpty()) {
            CalendarItem.sortCalendarItems(calendarItems);
            // After sorting, the first item gives the earliest start; items starting at 20:00 and
            // 14:30 give "14:30".
            result = calendarItems.get(0).getStartTimeString();

            // A first start of "00:00" is read as all-day and shown as the all-day string instead
            // of the time.
            if (result.equals("00:00")) {
                result = mContext.getString(R.string.fragment_eventcalendar_allday);
            }
        }
        return result;
    }

    //========================================================
    // Sticky header
    //========================================================

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Event event = getItem(position);
        View result;
        if (event == null) {
            // A missing event gets an empty placeholder view as its header.
            result = new View(mContext);
        } else {
            result = LayoutInflater.from(mContext).inflate(R.layout.fragment_eventcalendar_rowheader, parent, false);

            UIETextView tv = (UIETextView) result.findViewById(R.id.fragment_eventcalendar_rowheader_tv);
            DateTime dateTime = event.getRetrievedForDayDateTime();
            // Formats the retrieval day as full weekday name, two-digit day of month and full
            // month name, in the default locale.
            tv.setText(DateTimeFormat.forPattern("EEEE, dd MMMM").print(dateTime));
        }

        return result;
    }

    @Override
    public long getHeaderId(int position) {
        Event event = getItem(position);
        // Cutting the retrieval day to midnight gives every event stamped with the same day one
        // id, so events stamped 09:00 and 18:00 on one day share a header; positions past the end
        // return -1.
        return event != null ? event.getRetrievedForDayDateTime().withMillisOfDay(0).getMillis() : -1L;
    }
}
