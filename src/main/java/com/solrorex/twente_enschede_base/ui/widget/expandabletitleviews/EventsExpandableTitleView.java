/*
 * Expandable title view that lists events as clickable rows. Each row shows the title, the next
 * occurrence's start text with any " 00:00" removed, and the first tag. A part with no data is
 * hidden. setEvents hides the whole view for null or empty input, and otherwise appends rows to
 * the holder with light dividers between them. Each row click passes its event to the listener
 * registered at that moment.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;

import java.util.Collection;
import java.util.Iterator;

public class EventsExpandableTitleView extends AbstractExpandableTitleView {

    private IViewEventOnClickListener mViewEventOnClickListener;

    public EventsExpandableTitleView(Context context) {
        super(context);
    }

    public EventsExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventsExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View createContentView(ViewGroup parent) {
        // Inflated with the base class's parent for layout params, not attached here.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_events, parent, false);
    }

    public void setViewEventOnClickListener(IViewEventOnClickListener viewEventOnClickListener) {
        mViewEventOnClickListener = viewEventOnClickListener;
    }

    public void setEvents(Collection<Event> events) {
        // Gone for null or empty input. An empty collection then adds nothing.
        setVisibility(events != null && !events.isEmpty() ?
                View.VISIBLE : View.GONE);

        if (events == null) {
            return;
        }

        // Looked up among this view's descendants, so the content view must already be in place.
        // Rows are appended after any existing ones.
        ViewGroup rowHolder = (ViewGroup) findViewById(R.id.view_expandabletitlecontent_events_holder);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        Iterator<Event> eventIterator = events.iterator();
        while(eventIterator.hasNext()){
            Event event = eventIterator.next();

            addEventRow(rowHolder, event);

            // A divider is added only when another event follows, so none comes after the last
            // row.
            if(eventIterator.hasNext()){
                layoutInflater.inflate(R.layout.view_divider_light, rowHolder);
            }
        }
    }


    private void addEventRow(ViewGroup rowHolder, Event event) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View eventRow = layoutInflater.inflate(R.layout.view_expandabletitlecontent_events_row, rowHolder, false);

        TextView titleTV = (TextView) eventRow.findViewById(R.id.view_expandabletitlecontent_events_row_titletv);
        titleTV.setText(event.getTitle());

        TextView dateTV = (TextView) eventRow.findViewById(R.id.view_expandabletitlecontent_events_row_datetv);
        if (event.getNextOccurrence() != null) {
            // Removes every " 00:00", so a start such as "Friday 00:00" shows as "Friday".
            String date = event.getNextOccurrence().getStartDateTimeString().replace(" 00:00", "");
            dateTV.setText(date);
        } else {
            dateTV.setVisibility(View.GONE);
        }

        TextView tagTV = (TextView) eventRow.findViewById(R.id.view_expandabletitlecontent_events_row_tagtv);
        if (event.getFirstTag() == null) {
            tagTV.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches, so the row's state never depends on the layout's
            // default.
            tagTV.setVisibility(View.VISIBLE);
            tagTV.setText(event.getFirstTag().getText());
        }

        eventRow.setOnClickListener(new EventOnClickListener(event));

        rowHolder.addView(eventRow);
    }

    private class EventOnClickListener implements OnClickListener {

        private final Event mEvent;

        private EventOnClickListener(Event event) {
            mEvent = event;
        }

        @Override
        public void onClick(View view) {
            // Checked at click time. With no listener the click does nothing.
            if (mViewEventOnClickListener != null) {
                mViewEventOnClickListener.onViewEventClicked(mEvent);
            }
        }
    }
}
