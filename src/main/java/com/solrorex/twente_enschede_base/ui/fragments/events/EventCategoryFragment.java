/*
 * Events home screen with three parts: a horizontal strip of up to ten local events, a grid of
 * tags gathered from all event tag groups, and four date-range buttons forwarded to the host.
 * `onStart` builds the views and then starts two requests: tag groups at once and events 250 ms
 * later. `onStop` drops the pending and running event request. Results arrive through
 * `onEventsRetrieved` and `onTagGroupsRetrieved`, which fill the two adapters. The hosting
 * activity must implement three listener interfaces.
 */
package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagGroupHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewTagObjectOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.fragments.ObjectCategoriesHorizontalListAdapter;
import com.solrorex.twente_enschede_base.ui.widget.EventCategoryItem;
import com.solrorex.twente_enschede_base.ui.widget.HorizontalListView;
import com.solrorex.twente_enschede_base.ui.widget.TableListView;
import com.solrorex.twente_enschede_base.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryFragment extends BaseFragment implements EventHelper.OnEventsRetrievedListener, TagGroupHelper.OnTagGroupsRetrievedListener {

    /**
     * Upper bound on events shown in the strip; any further results stay in `mEvents` but get no
     * view.
     */
    private final static int MAXHORIZONTALITEMS = 10;
    private HorizontalListView mHorizontalListView;
    private EventsHorizontalListAdapter mEventsListAdapter;
    private ProgressBar mProgressBar;
    private IViewEventOnClickListener mOnViewEventOnClickListener;
    private OnViewEventClickListener onViewEventClickListener;
    /**
     * Implemented by the hosting activity to open the event list for one of the four fixed date
     * ranges.
     */
    public interface OnViewEventClickListener {
        public void onViewEventFromTodayClicked();
        public void onViewEventFromThisWeekendClicked();
        public void onViewEventFromNextWeekClicked();
        public void onViewEventFromNextWeekendClicked();
    }
    private IViewTagObjectOnClickListener mOnViewTagObjectOnClickListener;
    /**
     * The last event list shown. It is compared with new results to skip redrawing when unchanged,
     * and indexed on strip clicks.
     */
    private List<Event> mEvents;
    private AsyncTask<?> mRetrieveEventsAsyncTask;
    /**
     * Posts the delayed event request; `onStop` removes anything still queued on it.
     */
    private final Handler mHandler = new Handler();

    private TableListView mTableListView;
    private EventCategoriesListAdapter mEventCategoriesListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All three casts must succeed, so the host has to implement every one of these
        // interfaces.
        onViewEventClickListener = (OnViewEventClickListener) activity;
        mOnViewEventOnClickListener = (IViewEventOnClickListener) activity;
        mOnViewTagObjectOnClickListener = (IViewTagObjectOnClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_category, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so views get new adapters each time and the previous strip and
        // grid contents are replaced.
        setupViews();
        fillInViews();
    }

    private void setupViews() {
        mProgressBar = (ProgressBar) getView().findViewById(R.id.fragment_event_category_pb);

        mHorizontalListView = (HorizontalListView) getView().findViewById(R.id.fragment_event_category_locationshlv);
        mEventsListAdapter = new EventsHorizontalListAdapter(getActivity());
        mHorizontalListView.setAdapter(mEventsListAdapter);
        mHorizontalListView.setOnItemClickListener(new HorizontalListOnItemClickListener());

        mTableListView = (TableListView) getView().findViewById(R.id.fragment_event_categories_categoriesgv);
        mEventCategoriesListAdapter = new EventCategoriesListAdapter(getActivity());
        mTableListView.setAdapter(mEventCategoriesListAdapter);
        mTableListView.setMatchParentWidth(true);
        mTableListView.setOnItemClickListener(new EventCategoriesListOnItemClickListener());

        getView().findViewById(R.id.fragment_event_category_today)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other three buttons, this one sends no analytics event.
                        onViewEventClickListener.onViewEventFromTodayClicked();
                    }
                });

        getView().findViewById(R.id.fragment_event_category_this_weekend)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.sendEvent(getActivity(), "Event", "Calendar", "This Weekend", null);
                        onViewEventClickListener.onViewEventFromThisWeekendClicked();
                    }
                });

        getView().findViewById(R.id.fragment_event_category_next_week)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.sendEvent(getActivity(), "Event", "Calendar", "Next Week", null);
                        onViewEventClickListener.onViewEventFromNextWeekClicked();
                    }
                });

        getView().findViewById(R.id.fragment_event_category_next_weekend)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.sendEvent(getActivity(), "Event", "Calendar", "Next Weekend", null);
                        onViewEventClickListener.onViewEventFromNextWeekendClicked();
                    }
                });
    }

    private void fillInViews() {
        // Retrieve the events after a slight delay
        // The event request waits 250 ms, while the tag groups are requested right away.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retrieveEvents();

            }
        }, 250);

        retrieveEventCategories();
    }

    private void retrieveEventCategories() {
        // The result arrives in `onTagGroupsRetrieved`.
        TagGroupHelper.asyncRequestEventTagGroups(getActivity(), this);
    }

    private void retrieveEvents() {
        // Any earlier event request is interrupted first, so at most one runs at a time.
        cancelRetrieveEventsAsyncTask();

        mRetrieveEventsAsyncTask = EventHelper.asyncRequestSortedLocalHomepageEvents(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The delayed request and the running one are dropped; onStart requests the events again.
        mHandler.removeCallbacksAndMessages(null);
        cancelRetrieveEventsAsyncTask();
    }

    private void cancelRetrieveEventsAsyncTask() {
        if (mRetrieveEventsAsyncTask != null) {
            mRetrieveEventsAsyncTask.cancelInterrupt();
            // The field is nulled so a later cancel does not interrupt the same task again.
            mRetrieveEventsAsyncTask = null;
        }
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
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public void onEventsRetrieved(List<Event> events) {
        // The request has finished, so `onStop` has nothing left to cancel.
        mRetrieveEventsAsyncTask = null;
        // The spinner is hidden even when the result is null.
        mProgressBar.setVisibility(View.GONE);

        // The strip is rebuilt only when the new list differs, ignoring order, or when the adapter
        // is empty, as it is after `onStart` creates a fresh adapter while `mEvents` still holds
        // the old list. The same five events in a new order leave a filled strip untouched, and a
        // null result keeps the old strip.
        if (events != null && (!ListUtils.equalsIgnoreOrder(events, mEvents) || mEventsListAdapter.getCount() == 0)) {
            mEvents = events;

            mEventsListAdapter.clear();
            // Copies at most `MAXHORIZONTALITEMS` events: 14 results show the first 10, and 3
            // results show all 3.
            for (int i = 0, max = Math.min(events.size(), MAXHORIZONTALITEMS); i < max; ++i) {
                mEventsListAdapter.add(events.get(i));
            }
        }
    }

    @Override
    public void onTagGroupsRetrieved(List<TagGroup> tagGroups) {
        // The available tags of all groups are flattened into one list and sorted; duplicates
        // across groups are kept.
        List<Tag> tags = new ArrayList<Tag>();

        for (TagGroup tagGroup : tagGroups) {
            tags.addAll(tagGroup.getAvailableTags());
        }

        TagHelper.sortTags(tags);

        for (Tag tag : tags) {
            // Tags are appended without clearing first; the adapter is new after `setupViews`, so
            // it starts empty.
            mEventCategoriesListAdapter.add(tag);
        }

        // The table view is told once, after all tags are added, rather than once per tag.
        mTableListView.dataSetChanged();
    }

    // LIST ADAPTER

    private class EventsHorizontalListAdapter extends ObjectCategoriesHorizontalListAdapter<Event> {

        /**
         * Zero means the color has not been read yet; it is resolved on first use and cached.
         */
        private int mTitleTextColor = 0;
        private int mSubtitleTextColor = 0;

        public EventsHorizontalListAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getPictureUrl(Event object) {
            return object.getImgUrl();
        }

        @Override
        protected String getTitle(int position) {
            return getItem(position).getTitle();
        }

        @Override
        protected int getTitleTextColor(int position) {
            if (mTitleTextColor == 0) {
                mTitleTextColor = getContext().getResources().getColor(R.color.white);
            }
            return mTitleTextColor;
        }

        @Override
        protected String getSubtitle(int position) {
            String result = "";

            Event event = getItem(position);
            Location location = event.getLocation();
            if (location != null) {
                result = location.getName();
            }

            return result;
        }

        @Override
        protected int getSubtitleTextColor(int position) {
            if (mSubtitleTextColor == 0) {
                mSubtitleTextColor = getContext().getResources().getColor(R.color.text_light);
            }
            return mSubtitleTextColor;
        }

        @Override
        protected String getTopDetail(int position) {
            Event event = getItem(position);
            // Every "." is removed from the relative day-and-time text before it is shown.
            return event.getRelativeStartDayAndTime(this.getContext()).replace(".", "");
        }

        @Override
        protected int getTopDetailDrawable(int position) {
            return R.drawable.time_small;
        }

        @Override
        protected String getBottomDetail(int position) {
            Event event = getItem(position);

            Tag tag = event.getFirstTag();

            // An event with no tag shows no bottom detail text.
            return tag == null ? null : tag.getText();
        }

        @Override
        protected int getBottomDetailDrawable(int position) {
            return R.drawable.tag_small;
        }
    }

    private class HorizontalListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes `mEvents` directly, which works because the strip holds the
            // first items of `mEvents` in the same order.
            mOnViewEventOnClickListener.onViewEventClicked(mEvents.get(position));
        }

    }

    // TAGS ADAPTER

    private class EventCategoriesListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped tag is read from the grid adapter at that position and passed to the
            // host.
            mOnViewTagObjectOnClickListener.onViewTagEventClicked(mEventCategoriesListAdapter.getItem(position));
        }

    }

    private class EventCategoriesListAdapter extends ArrayAdapter<Tag> {

        private Context context;

        public EventCategoriesListAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is built on every call; `convertView` is not reused.
            EventCategoryItem eventCategoryItem = new EventCategoryItem(context);
            eventCategoryItem.setTitle(getItem(position).getText());

            return eventCategoryItem;
        }

    }

    public interface OnViewEventFromTagsClickedListener {
        void onViewEventsFromTagClicked(Tag tag);
    }

}
