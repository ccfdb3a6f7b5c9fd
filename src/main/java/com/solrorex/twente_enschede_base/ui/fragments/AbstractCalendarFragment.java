/*
 * Drives an event calendar screen: a week strip of days, previous and next week buttons, a search
 * box, and a grid of tag groups that filter a sticky-header event list fed by an endless adapter
 * from the subclass. The selected date, the query and the selected tags flow into that endless
 * adapter, while retrieval callbacks put events into the inner list adapter it wraps. Scrolling
 * the list moves the week strip's selected day, and picking a day either scrolls to events already
 * loaded or resets the adapter's date. Subclasses supply the endless adapter, the item click
 * handler and whether the refine button shows. setupViews must run before any callback that
 * touches the adapters or views.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.ui.widget.CustomFontButton;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagGroupHelper;
import com.solrorex.twente_enschede_base.interfaces.IExceptionListener;
import com.solrorex.twente_enschede_base.ui.fragments.events.AbstractEndlessEventsListAdapter;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventsListAdapter;
import com.solrorex.twente_enschede_base.ui.widget.components.UIECalendarWeekView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class AbstractCalendarFragment extends BaseFragment
        implements UIECalendarWeekView.OnDaySelectedListener,
        EventHelper.OnEventsRetrievedForDayListener,
        EventHelper.OnEventsRetrievedForQueryListener,
        TagGroupHelper.OnTagGroupsRetrievedListener,
        TagGroupsAdapter.TagGroupsProvider,
        IExceptionListener {
    /**
     * Fixed when the class is first loaded, and used as the starting selected date of every
     * instance.
     */
    private static final DateTime TODAY = DateTime.now();
    private static final DateTimeFormatter MONTHFORMATTER = DateTimeFormat.forPattern("MMMM");
    private EditText mSearchET;
    private CustomFontButton mRefineButton;
    private StickyListHeadersListView mEventsListView;
    private UIECalendarWeekView mCalendarWeekView;
    private StickyGridHeadersGridView mRefineGridView;
    private List<Event> mDayEvents;
    private List<Event> mQueryEvents;
    private EventsListAdapter mEventsListAdapter;
    private AbstractEndlessEventsListAdapter mEndlessEventsListAdapter;
    private TagGroupsAdapter mTagGroupsAdapter;
    /**
     * The day that drives the week label, the week strip's Monday start and the endless adapter's
     * date; it is replaced by the week buttons, setDateTime and onDaySelected.
     */
    private DateTime mSelectedDateTime = TODAY;

    /**
     * Pending retrieval tasks: each callback removes its own task, and onPause cancels and clears
     * the rest. While the collection is non-empty, the week strip is not shown again after the
     * list regains its height.
     */
    private final Collection<AsyncTask<?>> mRetrieveObjectsAsyncTaskList = new ArrayList<>();

    private String mQuery;
    /**
     * The first visible list position last seen by the scroll listener; starting at -1 makes the
     * first onScroll call, at position 0, always update the week strip.
     */
    private int mTopPosition = -1;
    private View mWeekHolder;
    private final SearchTextWatcher mSearchTextWatcher = new SearchTextWatcher();
    private final WeekViewsVisibilityManager mWeekViewsVisibilityManager = new WeekViewsVisibilityManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eventcalendar, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the views and listeners are set up again each time.
        setupViews();
        retrieveTagGroups();
        setupKeyboardListener();
    }

    /**
     * Binds every view and listener, and is rerun by onStart and by both week buttons, so each
     * click listener is replaced on every run.
     */
    private void setupViews() {
        mWeekHolder = getView().findViewById(R.id.fragment_eventcalendar_weekholder);

        ImageView previousWeekButton = (ImageView) getView().findViewById(R.id.fragment_eventcalendar_previousbuttonholder);
        previousWeekButton.setOnClickListener(new PreviousWeekButtonOnClickListener());

        ImageView nextWeekButton = (ImageView) getView().findViewById(R.id.fragment_eventcalendar_nextbuttonholder);
        nextWeekButton.setOnClickListener(new NextWeekButtonOnClickListener());

        UIETextView weekTV = (UIETextView) getView().findViewById(R.id.fragment_eventcalendar_weektv);
        weekTV.setText(getString(R.string.fragment_eventcalendar_week, mSelectedDateTime.getWeekOfWeekyear(), MONTHFORMATTER.print(mSelectedDateTime)));

        mCalendarWeekView = (UIECalendarWeekView) getView().findViewById(R.id.fragment_eventcalendar_calendarweekview);
        mCalendarWeekView.setOnDaySelectedListener(this);
        // The strip starts on Monday of the selected week, since Joda weeks run Monday to Sunday:
        // a Wednesday the 15th and a Sunday the 19th both give Monday the 13th.
        mCalendarWeekView.setStartDate(mSelectedDateTime.withDayOfWeek(DateTimeConstants.MONDAY));
        mCalendarWeekView.setSelectedDate(mSelectedDateTime, true);


        mSearchET = (EditText) getView().findViewById(R.id.fragment_eventcalendar_searchet);
        // Removing before adding keeps exactly one watcher attached across reruns; otherwise each
        // rerun would add another setQuery call per edit.
        mSearchET.removeTextChangedListener(mSearchTextWatcher);
        mSearchET.addTextChangedListener(mSearchTextWatcher);

        mRefineButton = (CustomFontButton) getView().findViewById(R.id.fragment_eventcalendar_refinebutton);
        mRefineButton.setOnClickListener(new RefineButtonOnClickListener());
        mRefineButton.setVisibility(showRefineButton() ? View.VISIBLE : View.GONE);

        mEventsListView = (StickyListHeadersListView) getView().findViewById(R.id.fragment_eventcalendar_eventslistview);

        // A list and a tag grid that already have their adapters keep them, with the query and the
        // selected tags, when the week changes or the fragment starts again.
        if (mEventsListView.getAdapter() == null) {
            mEventsListAdapter = new EventsListAdapter(getActivity());
            mEndlessEventsListAdapter = createEndlessEventsListAdapter(mEventsListAdapter);
        }
        // Runs on every pass, so a rerun after a week change points the endless adapter at the new
        // selected date.
        mEndlessEventsListAdapter.setDateTime(mSelectedDateTime);
        mEndlessEventsListAdapter.setExceptionListener(this);
        mEventsListView.setAdapter(mEndlessEventsListAdapter);
        mEventsListView.setOnItemClickListener(getEventOnItemClickListener());
        mEventsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a change of the first visible row updates the week strip. The row is read
                // from the inner list adapter, and a null item leaves the selection as it is.
                if (firstVisibleItem != mTopPosition) {
                    mTopPosition = firstVisibleItem;

                    Event firstEvent = mEventsListAdapter.getItem(firstVisibleItem);
                    if (firstEvent != null) {
                        mCalendarWeekView.setSelectedDate(firstEvent.getRetrievedForDayDateTime(), false);
                    }
                }
            }
        });

        mRefineGridView = (StickyGridHeadersGridView) getView().findViewById(R.id.fragment_eventcalendar_refinegridview);
        if (mRefineGridView.getAdapter() == null) {
            mTagGroupsAdapter = new TagGroupsAdapter(getActivity(), this);
        }
        mRefineGridView.setAdapter(mTagGroupsAdapter);
    }

    private void retrieveTagGroups() {
        TagGroupHelper.asyncRequestEventTagGroups(getActivity(), this);
    }

    @Override
    public void onPause() {
        super.onPause();

        //Hide soft input when pausing
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so setupViews must have run before the first pause.
        imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);

        cancelAsyncTasks();
    }

    public EventsListAdapter getListAdapter() {
        return mEventsListAdapter;
    }

    /**
     * Interrupts every pending task, then empties the collection so the week strip may show again
     * on the next layout.
     */
    private void cancelAsyncTasks() {
        for (AsyncTask<?> task : mRetrieveObjectsAsyncTaskList) {
            task.cancelInterrupt();
        }
        mRetrieveObjectsAsyncTaskList.clear();
    }

    @Override
    public AdapterView<?> getTagGroupsAdapterView() {
        return mRefineGridView;
    }

    @Override
    public void onSelectedTagsChanged() {
        // Hands the tag adapter's whole current selection to the endless adapter on every change.
        mEndlessEventsListAdapter.setSelectedTags(mTagGroupsAdapter.getSelectedTags());
    }

    @Override
    public void onTagGroupsRetrieved(List<TagGroup> tagGroups) {
        mTagGroupsAdapter.setTagGroups(tagGroups);
    }

    @Override
    public void onEventsRetrievedForDay(List<Event> events, DateTime dateTime, AsyncTask<?> task) {
        // The events are filed under the day they were retrieved for, which may follow the selected day.
        ApiCallUtils.updatedEvents(getActivity(), mQuery, mTagGroupsAdapter.getSelectedTags(), dateTime);
        // The received list is copied, and that copy is what goes to the list adapter under the
        // day it was retrieved for.
        mDayEvents = new ArrayList<>(events);
        mEventsListAdapter.addEventsForDay(mDayEvents, dateTime);
        mRetrieveObjectsAsyncTaskList.remove(task);
    }

    @Override
    public void onEventsRetrievedForQuery(List<Event> events, AsyncTask<?> task) {
        // Query results are reported against the selected date, not a retrieval day.
        ApiCallUtils.updatedEvents(getActivity(), mQuery, mTagGroupsAdapter.getSelectedTags(), mSelectedDateTime);
        mRetrieveObjectsAsyncTaskList.remove(task);
        for (Event event : events) {
            // Each result is filed under the start of its next occurrence, so the sort below
            // orders results by that start; an event next held on Friday appears under Friday.
            event.setRetrievedForDayDateTime(event.getNextOccurrence().getStartDateTime());
        }
        mQueryEvents = new ArrayList<>(events);
        Collections.sort(mQueryEvents, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return lhs.getRetrievedForDayDateTime().compareTo(rhs.getRetrievedForDayDateTime());
            }
        });

        // Clearing first makes query results replace any day-by-day events instead of following
        // them.
        mEventsListAdapter.clear();
        mEventsListAdapter.addEvents(mQueryEvents);
    }

    private void setupKeyboardListener() {
        // Removing before adding leaves one layout listener on the root view across repeated
        // onStart calls.
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(mWeekViewsVisibilityManager);
        getView().getViewTreeObserver().addOnGlobalLayoutListener(mWeekViewsVisibilityManager);
    }

    /**
     * Called whenever a new inner list adapter is created, to wrap it. The wrapper is what the
     * list view shows, and it receives the date, query, tags and exception listener.
     */
    protected abstract AbstractEndlessEventsListAdapter createEndlessEventsListAdapter(EventsListAdapter eventsListAdapter);

    protected abstract AdapterView.OnItemClickListener getEventOnItemClickListener();

    /**
     * Only stores the date; it takes effect the next time setupViews runs, for example in onStart.
     */
    public void setDateTime(DateTime dateTime) {
        mSelectedDateTime = dateTime;
    }

    protected final void setQueryEvents(List<Event> queryEvents) {
        // Stores a copy of the list, or null when given null.
        mQueryEvents = (null != queryEvents ? new ArrayList<>(queryEvents) : queryEvents);
    }

    protected abstract boolean showRefineButton();

    @Override
    public void onDaySelected(DateTime selectedDate) {
        // Only exact midnight values are accepted, because the scroll search below matches items
        // with isEqual against the day each was retrieved for; 09:00 on any day throws.
        if (selectedDate.getMillisOfDay() != 0)
            throw new IllegalArgumentException("onDaySelected requires exact start of day with getMillisOfDay() == 0!");

        // Picking a day with the same day of year as the current selection does nothing, and no
        // analytics event is sent for it.
        if (selectedDate.getDayOfYear() != mSelectedDateTime.getDayOfYear()) {
            Analytics.sendEvent(getActivity(), "Event", "ToDate", DateTimeFormat.forPattern("yyyy-MM-dd").print(selectedDate), null);

            mSelectedDateTime = selectedDate;
            if (mEndlessEventsListAdapter.hasContentsForDateTime(selectedDate)) {
                // Just scroll to the date
                boolean found = false;
                // Walks the loaded items to the first one filed under the chosen day and scrolls
                // it to the top with an offset of -1 pixels; below API 11 nothing scrolls. Items
                // filed under the 13th, 13th, 14th, 14th with the 14th chosen give index 2.
                for (int i = 0; i < mEndlessEventsListAdapter.getCount() && !found; i++) {
                    if (mEndlessEventsListAdapter.getItem(i) != null && mEndlessEventsListAdapter.getItem(i).getRetrievedForDayDateTime().isEqual(selectedDate)) {
                        found = true;
                        // smoothScrollToPositionFromTop exists only from API level 11.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mEventsListView.smoothScrollToPositionFromTop(i, -1);
                        }
                    }
                }
            } else {
                //Do we need to retrieve the next day?
                DateTime lastQueriedDateTime = mEndlessEventsListAdapter.getLastQueriedDateTime();
                // When the chosen day directly follows the last queried day, the list is scrolled
                // to its last item instead of being reset; for example, last queried Sunday the
                // 19th and Monday the 20th chosen.
                if (lastQueriedDateTime != null && lastQueriedDateTime.plusDays(1).equals(selectedDate)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mEventsListView.smoothScrollToPositionFromTop(mEndlessEventsListAdapter.getCount() - 1, -1);
                    }
                } else {
                    // Must reload
                    mEndlessEventsListAdapter.setDateTime(selectedDate);
                }
            }
        }
    }




    /**
     * Hides the week label row and the strip whenever the list has shrunk below its first measured
     * height, as happens when the soft keyboard opens, giving the list the room.
     */
    private class WeekViewsVisibilityManager implements ViewTreeObserver.OnGlobalLayoutListener {
        private int mOriginalListViewHeight;

        @Override
        public void onGlobalLayout() {
            // The listener stays on the tree observer, and it does nothing once the fragment has
            // no view.
            if (getView() != null) {
                // Zero means not yet measured, so a list laid out at height 0 is measured again on
                // the next layout pass.
                if (mOriginalListViewHeight == 0) {
                    mOriginalListViewHeight = mEventsListView.getHeight();
                }

                // With a first height of 800 and a current height of 450, both views hide. Back at
                // 800, they show again only once no retrieval task is pending.
                if (mEventsListView.getHeight() < mOriginalListViewHeight) {
                    mWeekHolder.setVisibility(View.GONE);
                    mCalendarWeekView.setVisibility(View.GONE);
                } else {
                    if (mRetrieveObjectsAsyncTaskList.isEmpty()) {
                        mWeekHolder.setVisibility(View.VISIBLE);
                        mCalendarWeekView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }


    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mQuery = s.toString();
            // Blank or whitespace-only text becomes null, so "  " clears the search just like an
            // empty box; any other text is passed on untrimmed.
            if (mQuery.trim().equals("")) {
                mQuery = null;
            }

            mEndlessEventsListAdapter.setQuery(mQuery);
        }
    }

    private class RefineButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each target is one minus the current alpha, so the grid and the list swap. Grid 0
            // and list 1 animate to grid 1 and list 0, and a second click reverses it.
            ObjectAnimator refineEndAnimation = ObjectAnimator.ofFloat(mRefineGridView, "alpha", 1 - ViewHelper.getAlpha(mRefineGridView));
            ObjectAnimator listEndAnimation = ObjectAnimator.ofFloat(mEventsListView, "alpha", 1 - ViewHelper.getAlpha(mEventsListView));

            mRefineButton.setText(R.string.refine);

            AnimatorSet refineAnimation = new AnimatorSet();
            refineAnimation.playTogether(refineEndAnimation, listEndAnimation);
            refineAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Both views are made visible first so that the one fading in is drawn during
                    // the animation.
                    mRefineGridView.setVisibility(View.VISIBLE);
                    mEventsListView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Whichever view ends fully transparent is set to GONE, so it takes neither
                    // touches nor layout space.
                    mEventsListView.setVisibility(ViewHelper.getAlpha(mEventsListView) == 0 ? View.GONE : View.VISIBLE);
                    mRefineGridView.setVisibility(ViewHelper.getAlpha(mRefineGridView) != 0 ? View.VISIBLE : View.GONE);
                }
            });
            refineAnimation.start();
        }
    }

    private class PreviousWeekButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Moves the selection back exactly seven days, keeping the weekday. It then reruns
            // setupViews to refresh the label and the strip's Monday before resetting the
            // adapter's date.
            mSelectedDateTime = mSelectedDateTime.minusWeeks(1);

            setupViews();
            mEndlessEventsListAdapter.setDateTime(mSelectedDateTime);
        }
    }

    private class NextWeekButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same as the previous-week button, one week forward: Wednesday the 15th becomes
            // Wednesday the 22nd.
            mSelectedDateTime = mSelectedDateTime.plusWeeks(1);

            setupViews();
            mEndlessEventsListAdapter.setDateTime(mSelectedDateTime);
        }
    }
}
