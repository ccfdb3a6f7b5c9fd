/*
 * Calendar screen built on `AbstractCalendarFragment`. It supplies an `EndlessEventsListAdapter`
 * that pages day by day, a title with no subtitle and a visible refine button, and it forwards a
 * tapped event to the hosting activity.
 */
package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractCalendarFragment;

public class EventCalendarFragment extends AbstractCalendarFragment {

    private IViewEventOnClickListener mViewEventOnClickListener;

    @Override
    public String getAnalyticsName() { return "Calendar"; }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement `IViewEventOnClickListener`, or this cast throws
        // when the fragment attaches.
        mViewEventOnClickListener = (IViewEventOnClickListener) activity;
    }

    @Override
    protected AbstractEndlessEventsListAdapter createEndlessEventsListAdapter(EventsListAdapter eventsListAdapter) {
        // The activity is passed as the context the adapter uses for the API and local event
        // lookups.
        return new EndlessEventsListAdapter(getActivity(), eventsListAdapter);
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_eventcalendar_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected AdapterView.OnItemClickListener getEventOnItemClickListener() {
        return new EventOnClickListener();
    }

    @Override
    protected boolean showRefineButton() {
        return true;
    }

    protected class EventOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The event is read from the list adapter at the tapped position and passed to the
            // activity.
            mViewEventOnClickListener.onViewEventClicked(getListAdapter().getItem(position));
        }

    }

}
