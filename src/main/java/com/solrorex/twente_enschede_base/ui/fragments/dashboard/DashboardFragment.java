/*
 * Builds a dashboard screen from a pager of homepage slides and three horizontal scrollers:
 * events, deals, and either locations or groups, chosen by the application's showLocations
 * setting. onStart looks up the views, wires new adapters, and then starts one async request per
 * section. Each request reports back through the matching listener method, which hides that
 * scroller's progress bar and refills its adapter with up to ten items. While the fragment is
 * resumed, a local broadcast with the action "dataupdated" runs the same requests again. Item and
 * button clicks go to the host activity, which onAttach requires to implement seven click
 * interfaces.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.HomepageSlide;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.CategoryHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.DealHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.HomepageSlideHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationGroupHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewDealsOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewEventsOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewGroupOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationsOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.HomepageSlideView;
import com.solrorex.twente_enschede_base.ui.widget.HorizontalScroller;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;
import com.solrorex.twente_enschede_base.utils.ListUtils;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for six helper callback interfaces, so each helper reports results directly
 * to this fragment's methods.
 */
public class DashboardFragment extends BaseFragment
        implements LocationHelper.OnLocationsRetrievedListener, EventHelper.OnEventsRetrievedListener, DealHelper.OnDealsRetrievedListener, HomepageSlideHelper.OnHomepageSlidesRetrievedListener, CategoryHelper.OnCategoriesRetrievedListener, LocationGroupHelper.OnLocationGroupsRetrievedListener {

    /**
     * Caps each scroller: a result of 25 events shows only the first 10, while a result of 4 shows
     * all 4.
     */
    private static final int MAXHORIZONTALITEMS = 10;

    /**
     * Set only when the API path is taken for slides, so onHomepageSlidesRetrieved reports
     * ApiCallUtils.updatedHomepageSlides for that fetch and not for local reads.
     */
    private boolean mIsUpdatingHomepageSlides;

    private ViewPager mHomepageSlidesViewPager;
    private LinePageIndicator mLinePageIndicator;

    private HorizontalScroller mEventsScroller;
    private EventsListAdapter mEventsListAdapter;

    private HorizontalScroller mDealsScroller;
    private DealsListAdapter mDealsListAdapter;

    private HorizontalScroller mLocationsScroller;
    private LocationsListAdapter mLocationsListAdapter;
    private GroupsListAdapter mCategoriesListAdapter;

    private DataUpdatedBroadcastReceiver mBroadcastReceiver;
    /**
     * Last lists applied to the adapters, compared with each new result to skip needless refills;
     * mGroups holds either categories or location groups, depending on the path taken.
     */
    private List<Event> mEvents;
    private List<Location> mLocations;
    private List<Deal> mDeals;
    private List<? extends Group> mGroups;
    /**
     * Handles of started requests; the cancel helpers interrupt them and reset them to null, and
     * the events and deals callbacks also clear theirs when results arrive.
     */
    private AsyncTask<?> mRetrieveHomepageSlidesAsyncTask;
    private AsyncTask<?> mRetrieveEventsAsyncTask;
    private AsyncTask<?> mRetrieveDealsAsyncTask;
    private AsyncTask<?> mRetrieveLocationsAsyncTask;
    private AsyncTask<?> mRetrieveCategoriesAsyncTask;
    /**
     * All seven are the host activity, cast once per attach.
     */
    private IViewEventsOnClickListener mViewEventsOnClickListener;
    private IViewEventOnClickListener mEventOnClickListener;
    private IViewDealsOnClickListener mViewDealsOnClickListener;
    private IViewDealOnClickListener mDealOnClickListener;
    private IViewLocationsOnClickListener mViewLocationsOnClickListener;
    private IViewLocationOnClickListener mViewLocationOnClickListener;
    private IViewGroupOnClickListener mViewCategoryOnClickListener;

    @Override
    public String getAnalyticsName() {
        return "Dashboard";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each cast throws ClassCastException at attach time if the activity lacks that interface.
        mViewEventsOnClickListener = (IViewEventsOnClickListener) activity;
        mEventOnClickListener = (IViewEventOnClickListener) activity;
        mViewDealsOnClickListener = (IViewDealsOnClickListener) activity;
        mDealOnClickListener = (IViewDealOnClickListener) activity;
        mViewLocationsOnClickListener = (IViewLocationsOnClickListener) activity;
        mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;
        mViewCategoryOnClickListener = (IViewGroupOnClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views must exist before the requests start, because the retrieve methods and callbacks
        // use the scrollers and adapters. Both steps run on every start, so each start replaces
        // the adapters with new, empty ones.
        setupViews();
        retrieveData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume and unregistered in onPause, so broadcasts
        // reach the fragment only between those two calls.
        mBroadcastReceiver = new DataUpdatedBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("dataupdated"));
    }

    private void setupViews() {
        mHomepageSlidesViewPager = (ViewPager) getView().findViewById(R.id.fragment_dashboard_homepageslidesviewpager);
        mLinePageIndicator = (LinePageIndicator) getView().findViewById(R.id.fragment_dashboard_homepageslidesviewpagerindicator);

        mEventsScroller = (HorizontalScroller) getView().findViewById(R.id.fragment_dashboard_horizontaleventsscroller);
        mEventsListAdapter = new EventsListAdapter(getActivity());
        mEventsScroller.setAdapter(mEventsListAdapter);
        mEventsScroller.setOnItemClickListener(new EventListOnItemClickListener());
        mEventsScroller.setButtonOnClickListener(new EventScrollerButtonOnClickListener());

        mDealsScroller = (HorizontalScroller) getView().findViewById(R.id.fragment_dashboard_horizontalspecialsscroller);
        mDealsListAdapter = new DealsListAdapter(getActivity());
        mDealsScroller.setAdapter(mDealsListAdapter);
        mDealsScroller.setOnItemClickListener(new DealListOnItemClickListener());
        mDealsScroller.setButtonOnClickListener(new DealScrollerButtonOnClickListener());

        mLocationsScroller = (HorizontalScroller) getView().findViewById(R.id.fragment_dashboard_horizontallocationsscroller);
        // One scroller view serves locations or groups; only the matching adapter is created, and
        // retrieveData makes the same showLocations test so its callback finds that adapter.
        if (getTwenteEnschedeApplication().showLocations()) {
            mLocationsListAdapter = new LocationsListAdapter(getActivity());
            mLocationsScroller.setAdapter(mLocationsListAdapter);
            mLocationsScroller.setOnItemClickListener(new LocationListOnItemClickListener());
            mLocationsScroller.setButtonOnClickListener(new LocationScrollerButtonOnClickListener());
        } else {
            mCategoriesListAdapter = new GroupsListAdapter(getActivity());
            mLocationsScroller.setAdapter(mCategoriesListAdapter);
            mLocationsScroller.setOnItemClickListener(new CategoriesListOnItemClickListener());
            // In both modes the scroller's button opens the locations overview.
            mLocationsScroller.setButtonOnClickListener(new LocationScrollerButtonOnClickListener());
        }
    }

    private void retrieveData() {
        // Slides, events and deals are requested in both modes; only the fourth request depends on
        // showLocations.
        retrieveHomepageSlides();
        retrieveEvents();
        retrieveDeals();
        if (getTwenteEnschedeApplication().showLocations()) {
            retrieveLocations();
        } else {
            retrieveCategories();
        }
    }

    private void retrieveHomepageSlides() {
        // The slides come from the API when ApiCallUtils.shouldUpdateHomepageSlides allows it, and
        // from local storage otherwise.
        if (ApiCallUtils.shouldUpdateHomepageSlides(getActivity())) {
            mIsUpdatingHomepageSlides = true;
            mRetrieveHomepageSlidesAsyncTask = HomepageSlideHelper.asyncRequestUpdatedHomepageSlides(getActivity(), getApiHelper(), this);
        } else {
            mRetrieveHomepageSlidesAsyncTask = HomepageSlideHelper.asyncRequestLocalHomepageSlides(getActivity(), this);
        }
    }

    @Override
    public void onHomepageSlidesRetrieved(List<HomepageSlide> homepageSlides) {
        // The flag is reset after marking, so a later local read does not report an update.
        if (mIsUpdatingHomepageSlides) {
            ApiCallUtils.updatedHomepageSlides(getActivity());
            mIsUpdatingHomepageSlides = false;
        }

        // Filtering runs before the empty check, so a list that held only the excluded slides
        // falls back to the single default slide.
        removeAppHomepageSlideIfNecessary(homepageSlides);

        if (homepageSlides == null || homepageSlides.isEmpty()) {
            mHomepageSlidesViewPager.setAdapter(new HomepageSlidesFallbackPagerAdapter());
        } else {
            HomepageSlidesPagerAdapter pagerAdapter = new HomepageSlidesPagerAdapter(homepageSlides);
            mHomepageSlidesViewPager.setAdapter(pagerAdapter);
            // The indicator is attached only for two or more slides; a single slide gets no
            // indicator.
            if (homepageSlides.size() > 1) {
                mLinePageIndicator.setViewPager(mHomepageSlidesViewPager);
            }
        }
    }

    /**
     * Removes matching slides in place through the iterator, so the caller's list shrinks. The
     * list must support Iterator.remove, and each slide's getUrl must be non-null for the equals
     * calls.
     */
    private void removeAppHomepageSlideIfNecessary(Iterable<HomepageSlide> homepageSlides) {
        if (homepageSlides != null) {
            Iterator<HomepageSlide> iterator = homepageSlides.iterator();
            while (iterator.hasNext()) {
                HomepageSlide homepageSlide = iterator.next();
                if (homepageSlide.getUrl().equals("http://city-guide.example/app") ||
                        homepageSlide.getUrl().equals("http://region-app.example/")) {
                    iterator.remove();
                }
            }
        }
    }

    private void retrieveEvents() {
        // Any earlier events request is cancelled and its handle dropped before the new one
        // starts, so at most one events handle is kept.
        cancelRetrieveEventsAsyncTask();
        mEventsScroller.showProgressBar();
        mRetrieveEventsAsyncTask = EventHelper.asyncRequestSortedLocalHomepageEvents(getActivity(), this);
    }

    @Override
    public void onEventsRetrieved(List<Event> events) {
        // Clearing the handle first means a later cancel skips this finished task.
        mRetrieveEventsAsyncTask = null;
        mEventsScroller.hideProgressBar();

        // Refills when the new list differs from the last one ignoring order, or when the adapter
        // is empty. A null result keeps the shown items.
        if (events != null && (!ListUtils.equalsIgnoreOrder(events, mEvents) || mEventsListAdapter.getCount() == 0)) {
            mEvents = events;
            // An equal list still has to refill here after onStart, because setupViews has
            // replaced the adapter with an empty one while mEvents still holds the earlier list.
            mEventsListAdapter.clear();
            // The helper's order is kept and cut at the cap: 3 events give 3 items, 40 give the
            // first 10.
            int numberOfItems = Math.min(events.size(), MAXHORIZONTALITEMS);
            for (int i = 0; i < numberOfItems; i++) {
                mEventsListAdapter.add(events.get(i));
            }
        }
    }

    private void retrieveDeals() {
        cancelRetrieveDealsAsyncTask();
        mDealsScroller.showProgressBar();
        mRetrieveDealsAsyncTask = DealHelper.asyncRequestLocalDashboardDeals(getActivity(), this);
    }

    @Override
    public void onDealsRetrieved(List<Deal> deals) {
        mRetrieveDealsAsyncTask = null;
        mDealsScroller.hideProgressBar();

        // Same rule as for events: a null result keeps the shown deals, and an unchanged list
        // refills only when the adapter is empty.
        if (deals != null && (!ListUtils.equalsIgnoreOrder(deals, mDeals) || mDealsListAdapter.getCount() == 0)) {
            mDeals = deals;
            mDealsListAdapter.clear();
            int numberOfItems = Math.min(deals.size(), MAXHORIZONTALITEMS);
            for (int i = 0; i < numberOfItems; i++) {
                mDealsListAdapter.add(deals.get(i));
            }
        }
    }

    private void retrieveLocations() {
        cancelRetrieveLocationsAsyncTask();
        mLocationsScroller.showProgressBar();
        mRetrieveLocationsAsyncTask = LocationHelper.asyncRequestLocalDashboardLocations(getActivity(), this);
    }

    @Override
    public void onLocationsRetrieved(List<Location> locations) {
        mLocationsScroller.hideProgressBar();

        // Uses mLocationsListAdapter, which setupViews creates only when showLocations is true,
        // the same case in which retrieveData requests locations.
        if (locations != null && (!ListUtils.equalsIgnoreOrder(locations, mLocations) || mLocationsListAdapter.getCount() == 0)) {
            mLocationsListAdapter.clear();
            mLocations = locations;
            int numberOfItems = Math.min(locations.size(), MAXHORIZONTALITEMS);
            for (int i = 0; i < numberOfItems; i++) {
                mLocationsListAdapter.add(locations.get(i));
            }
        }
    }

    private void retrieveCategories() {
        cancelRetrieveCategoriesAsyncTask();
        mLocationsScroller.showProgressBar();
        // A boolean resource picks location groups or menu categories. Both kinds land in
        // mCategoriesListAdapter and mGroups, through onLocationGroupsRetrieved or
        // onCategoriesRetrieved.
        if (getResources().getBoolean(R.bool.useLocationGroups)){
            mRetrieveCategoriesAsyncTask = LocationGroupHelper.asyncRequestParentLocationGroups(getActivity(), this);
        } else {
            mRetrieveCategoriesAsyncTask = CategoryHelper.asyncRequestLocalParentMenuCategories(getActivity(), this);
        }
    }

    @Override
    public void onCategoriesRetrieved(List<Category> categories) {
        mLocationsScroller.hideProgressBar();

        // The new list is compared with whatever kind of group last filled mGroups.
        if (categories != null && (!ListUtils.equalsIgnoreOrder(categories, mGroups) || mCategoriesListAdapter.getCount() == 0)) {
            mCategoriesListAdapter.clear();
            mGroups = categories;
            int numberOfItems = Math.min(categories.size(), MAXHORIZONTALITEMS);
            for (int i = 0; i < numberOfItems; i++) {
                mCategoriesListAdapter.add(categories.get(i));
            }
        }
    }

    @Override
    public void onLocationGroupsRetrieved(List<LocationGroup> locationGroups) {
        mLocationsScroller.hideProgressBar();

        if (locationGroups != null && (!ListUtils.equalsIgnoreOrder(locationGroups, mGroups) || mCategoriesListAdapter.getCount() == 0)) {
            mCategoriesListAdapter.clear();
            mGroups = locationGroups;
            int numberOfItems = Math.min(locationGroups.size(), MAXHORIZONTALITEMS);
            for (int i = 0; i < numberOfItems; i++) {
                mCategoriesListAdapter.add(locationGroups.get(i));
            }
        }
    }

    /**
     * Errors reported to this listener are logged through Logger with the activity; the scrollers
     * are left as they are.
     */
    @Override
    public void onException(Exception ex) {
        Logger.log(getActivity(), ex);
    }

    @Override
    public String getTitle() {
        return getString(R.string.dashboard_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onPause() {
        // Cancels the pending section requests and unregisters the receiver added in onResume, so
        // no refresh starts while the fragment is paused.
        super.onPause();
        cancelRetrieveDealsAsyncTask();
        cancelRetrieveEventsAsyncTask();
        cancelRetrieveLocationsAsyncTask();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Slides that arrive after the screen is gone would be recorded without an activity.
        if (mRetrieveHomepageSlidesAsyncTask != null) {
            mRetrieveHomepageSlidesAsyncTask.cancelInterrupt();
        }
    }

    /**
     * Called by retrieveEvents and onPause. It also hides the progress bar that retrieveEvents
     * showed, because a dropped request leaves nothing else to hide it.
     */
    private void cancelRetrieveEventsAsyncTask() {
        if (mRetrieveEventsAsyncTask != null) {
            mRetrieveEventsAsyncTask.cancelInterrupt();
            mRetrieveEventsAsyncTask = null;
            mEventsScroller.hideProgressBar();
        }
    }

    private void cancelRetrieveDealsAsyncTask() {
        if (mRetrieveDealsAsyncTask != null) {
            mRetrieveDealsAsyncTask.cancelInterrupt();
            mRetrieveDealsAsyncTask = null;
            mDealsScroller.hideProgressBar();
        }
    }

    private void cancelRetrieveLocationsAsyncTask() {
        if (mRetrieveLocationsAsyncTask != null) {
            mRetrieveLocationsAsyncTask.cancelInterrupt();
            mRetrieveLocationsAsyncTask = null;
            mLocationsScroller.hideProgressBar();
        }
    }

    private void cancelRetrieveCategoriesAsyncTask() {
        if (mRetrieveCategoriesAsyncTask != null) {
            mRetrieveCategoriesAsyncTask.cancelInterrupt();
            mRetrieveCategoriesAsyncTask = null;
            mLocationsScroller.hideProgressBar();
        }
    }

    /**
     * Ignores broadcasts once the fragment is detached, because retrieveData needs the activity
     * and the views.
     */
    private class DataUpdatedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                retrieveData();
            }
        }
    }

    /**
     * Copies the slides into its own list, so later changes to the caller's list do not shift the
     * pages.
     */
    private class HomepageSlidesPagerAdapter extends PagerAdapter {

        private final List<HomepageSlide> mHomepageSlides;

        private HomepageSlidesPagerAdapter(Collection<HomepageSlide> homepageSlides) {
            mHomepageSlides = new ArrayList<>(homepageSlides);
        }

        /**
         * Creates a fresh slide view for each page the ViewPager asks for and returns that view as
         * the page key, which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HomepageSlideView homepageSlideView = new HomepageSlideView(getActivity());
            homepageSlideView.setHomepageSlide(mHomepageSlides.get(position));
            container.addView(homepageSlideView);

            return homepageSlideView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mHomepageSlides == null ? 0 : mHomepageSlides.size();
        }
    }

    /**
     * Shows exactly one default slide built from a drawable and two string resources; it is used
     * when no slides remain after filtering.
     */
    private class HomepageSlidesFallbackPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HomepageSlideView homepageSlideView = new HomepageSlideView(getActivity());
            homepageSlideView.setImageResourceId(R.drawable.img_header);
            homepageSlideView.setTitle(getString(R.string.homepageslide_fallback_title));
            homepageSlideView.setDescription(getString(R.string.homepageslide_fallback_description));
            container.addView(homepageSlideView);

            return homepageSlideView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * The position indexes mEventsListAdapter, which holds the at most ten events added in
     * onEventsRetrieved.
     */
    private class EventListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Event event = mEventsListAdapter.getItem(position);
            mEventOnClickListener.onViewEventClicked(event);
        }
    }

    private class EventScrollerButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mViewEventsOnClickListener.onViewEventsClicked();
        }
    }

    private class DealListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Deal deal = mDealsListAdapter.getItem(position);
            mDealOnClickListener.onDealClicked(deal);
        }
    }

    private class DealScrollerButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mViewDealsOnClickListener.onViewDealsClicked();
        }
    }

    private class LocationListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Location location = mLocationsListAdapter.getItem(position);
            mViewLocationOnClickListener.onViewLocationClicked(location);
        }
    }

    /**
     * Used in both the locations mode and the groups mode.
     */
    private class LocationScrollerButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mViewLocationsOnClickListener.onViewLocationsClicked();
        }
    }

    private class CategoriesListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the item from the clicked view's adapter and casts it to Group, because that
            // adapter holds either categories or location groups.
            Group group = (Group)parent.getAdapter().getItem(position);
            mViewCategoryOnClickListener.onViewGroupClicked(group);
        }
    }
}
