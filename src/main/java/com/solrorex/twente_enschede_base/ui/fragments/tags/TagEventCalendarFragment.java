/*
 * Shows a calendar of events filtered to a single tag, built on the shared calendar fragment.
 * onAttach reads the Tag from the arguments under EXTRA_TAG and keeps the host activity as the
 * event click listener; the adapter, title and click hooks all depend on these, so the arguments
 * must be set before the fragment attaches. The endless adapter is limited to that one tag, the
 * refine button is hidden, and tapping a row passes the adapter's item to the activity.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractCalendarFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.AbstractEndlessEventsListAdapter;
import com.solrorex.twente_enschede_base.ui.fragments.events.EndlessEventsListAdapter;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventsListAdapter;

import java.util.Arrays;

public class TagEventCalendarFragment extends AbstractCalendarFragment {

    public static final String EXTRA_TAG = "tag";

    private IViewEventOnClickListener mViewEventOnClickListener;
    private Tag mTag;

    @Override
    public String getAnalyticsName() {
        return "Calendar";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement IViewEventOnClickListener, or this cast throws
        // ClassCastException when the fragment attaches.
        mViewEventOnClickListener = (IViewEventOnClickListener) activity;

        // The arguments must hold a Tag under EXTRA_TAG; without arguments this line throws, and
        // without the tag, getTitle fails later.
        mTag = (Tag) getArguments().get(EXTRA_TAG);
    }

    @Override
    protected AbstractEndlessEventsListAdapter createEndlessEventsListAdapter(EventsListAdapter adapter) {
        AbstractEndlessEventsListAdapter endless = new EndlessEventsListAdapter(getActivity(), adapter);
        // Wraps the single tag in a one-element list so that the adapter's selected tags are
        // exactly this tag.
        endless.setSelectedTags(Arrays.asList(new Tag[] { mTag }));
        return endless;
    }

    @Override
    protected boolean showRefineButton() {
        return false;
    }

    @Override
    protected AdapterView.OnItemClickListener getEventOnItemClickListener() {
        return new EventOnClickListener();
    }

    @Override
    public String getTitle() {
        return mTag.getText();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.tag_view_events);
    }

    protected class EventOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the event by its row position in the list adapter and hands it to the host
            // activity.
            mViewEventOnClickListener.onViewEventClicked(getListAdapter().getItem(position));
        }
    }
}
