/*
 * Shows the same objects on two pages, a list and a map, in a pager whose tab bar stays in step in
 * both directions. onStart builds the pager and tabs, then asks the subclass to retrieve objects;
 * onObjectsRetrieved hands the result list to both page fragments. The pager adapter keeps those
 * page fragments in this fragment's fields, either creating them through subclass factories or
 * taking over the instances the pager restores. onStop clears the pager views, and the next
 * onStart rebuilds the whole setup.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.widget.Tab;
import com.solrorex.twente_enschede_base.ui.widget.TabBar;
import com.solrorex.twente_enschede_base.ui.widget.components.UIEViewPager;

import java.util.List;

public abstract class AbstractObjectsFragment <T> extends BaseFragment {

	///////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////

	private static final int TAB_LIST = 0;
	/**
	 * Swiping is turned off for this page through setScrollDisabledForTabIndex, so the map page is
	 * reached by its tab.
	 */
	private static final int TAB_MAP = 1;

	/**
	 * Matches the two tabs added in setupTabBar and the two cases in getItem.
	 */
	private static final int TABCOUNT = 2;

	///////////////////////////////////////////////////////////////////////////
	// Private members
	///////////////////////////////////////////////////////////////////////////

	private UIEViewPager viewPager;
	private TabBar tabBar;

	/**
	 * Shared with the pager adapter, which fills them in; onObjectsRetrieved needs both to be set.
	 */
	private AbstractObjectsListFragment<T> mObjectsListFragment;
	private AbstractMapFragment<T> mMapFragment;

	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_abstractobjects, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		setupViewPager();
		setupTabBar();
		Logger.log(getActivity(), "Retrieving objects");
		// Runs on every start, after the pager and tabs exist.
		retrieveObjects();
	}

	private void setupViewPager() {

		// Setup viewpager
		viewPager = (UIEViewPager) getView().findViewById(R.id.fragment_abstractobjects_viewpager);
		viewPager.setOnPageChangeListener(new AbstractObjectsOnPageChangeListener());
		viewPager.setScrollDisabledForTabIndex(TAB_MAP);
		AbstractObjectsViewPagerAdapter pagerAdapter = getViewPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// With getItemPosition returning POSITION_NONE, this notification makes the pager drop and
		// rebuild its pages.
		pagerAdapter.notifyDataSetChanged();

	}

	private void setupTabBar() {

		tabBar = (TabBar) getView().findViewById(R.id.fragment_abstractobjects_tabbar);

		// Add all tabs
		tabBar.removeAllTabs();

		// Tabs must be added in TAB_LIST, TAB_MAP order, because a tab index goes straight to
		// setCurrentItem and a page index straight to setSelectedTab.
		Tab listTab = new Tab(getActivity());
		listTab.setText(R.string.fragment_locations_tabbar_list);
		tabBar.addTab(listTab);

		Tab mapTab = new Tab(getActivity());
		mapTab.setText(R.string.fragment_locations_tabbar_map);
		tabBar.addTab(mapTab);

		tabBar.setOnTabSelectedListener(new AbstractObjectsOnTabSelectedListener());

	}

	protected abstract void retrieveObjects();

	/**
	 * Both page fragments must already exist. The pager adapter creates them lazily in getItem, or
	 * takes them over in instantiateItem when the pager restores them from saved state.
	 */
	protected void onObjectsRetrieved(List<T> objects) {
		mMapFragment.setObjects(objects);
		mObjectsListFragment.setObjects(objects);
	}

	@Override
	public void onException(Exception e) {
		Logger.log(getActivity(), e);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the pager's child views; onStart sets a new adapter on the next start.
		viewPager.removeAllViews();
	}

	///////////////////////////////////////////////////////////////////////////
	// Onclick listeners
	///////////////////////////////////////////////////////////////////////////

	protected abstract AbstractObjectsViewPagerAdapter getViewPagerAdapter();

	private class AbstractObjectsOnTabSelectedListener implements TabBar.OnTabSelectedListener {

		@Override
		public void onTabSelected(int position) {
			// Scrolls to the page with animation; onPageSelected then reports the same index back
			// to the tab bar.
			viewPager.setCurrentItem(position, true);
		}

	}

	private class AbstractObjectsOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab bar in step when the user swipes between pages.
			tabBar.setSelectedTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	///////////////////////////////////////////////////////////////////////////
	// Inner classes
	///////////////////////////////////////////////////////////////////////////

	public abstract class AbstractObjectsViewPagerAdapter extends FragmentStatePagerAdapter {

		public AbstractObjectsViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			// Positions other than 0 and 1 would return null; getCount keeps the pager to those
			// two.
			switch (position) {
				case TAB_LIST:
					if (mObjectsListFragment == null)
						mObjectsListFragment = getListFragment();
					fragment = mObjectsListFragment;
					break;
				case TAB_MAP:
					if (mMapFragment == null)
						mMapFragment = getMapFragment();
					fragment = mMapFragment;
					break;
			}

			return fragment;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Object instantiateItem(ViewGroup container, int position) {
			// A page restored from saved state comes back without getItem, so it is cached here.
			Object fragment = super.instantiateItem(container, position);
			// Any position other than TAB_LIST is taken as the map page, which holds while there
			// are exactly two pages.
			if (position == TAB_LIST) {
				mObjectsListFragment = (AbstractObjectsListFragment<T>) fragment;
			} else {
				mMapFragment = (AbstractMapFragment<T>) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TABCOUNT;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed on each notifyDataSetChanged, so the pager recreates
			// all pages instead of keeping existing ones.
			return POSITION_NONE;
		}

		protected abstract AbstractMapFragment<T> getMapFragment();

		protected abstract AbstractObjectsListFragment<T> getListFragment();

	}

}
