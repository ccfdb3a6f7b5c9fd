/*
 * Shows the child groups of an optional parent group in a grid, above a horizontal strip of up to
 * six objects that subclasses fetch for that group. onActivityCreated reads the parent group from
 * the fragment arguments. onStart binds the views and adapters, then 250 ms later starts the group
 * request and the subclass's object request. Group results arrive through the category or
 * location-group callbacks, which refill the grid and keep the list so click positions map back to
 * groups; object results go through onObjectsRetrieved in the same way. onPause cancels both
 * pending tasks, and clicks are handed to the abstract hooks.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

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
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.CategoryHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationGroupHelper;
import com.solrorex.twente_enschede_base.ui.widget.CategoryView;
import com.solrorex.twente_enschede_base.ui.widget.HorizontalListView;
import com.solrorex.twente_enschede_base.ui.widget.RichTitleView;
import com.solrorex.twente_enschede_base.ui.widget.TableListView;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

import java.util.List;

public abstract class AbstractObjectGroupsFragment<T> extends BaseFragment implements
		CategoryHelper.OnCategoriesRetrievedListener,
		LocationGroupHelper.OnLocationGroupsRetrievedListener {

	///////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////

	public static final String EXTRA_CATEGORY = "com.solrorex.twente_enschede_base.Category";

	/**
	 * Passed to requestObjects as its limit, autoboxed from long to Long.
	 */
	private static final long MAXOBJECTS = 6;

	///////////////////////////////////////////////////////////////////////////
	// Private members
	///////////////////////////////////////////////////////////////////////////

	private List<? extends Group> mGroups;

	/**
	 * Last non-empty object list, in the same order as the strip adapter, so a clicked position
	 * indexes it directly; null until the first non-empty result.
	 */
	private List<T> mObjects;

	/**
	 * Parent group from the arguments; null selects the top-level groups in requestGroups.
	 */
	private Group mGroup;

	private CategoriesListAdapter mCategoriesListAdapter;
	private ObjectCategoriesHorizontalListAdapter<T> mObjectsListAdapter;

	/**
	 * Handles kept only so pending work can be cancelled; each is set to null once its result
	 * arrives or it is cancelled.
	 */
	private AsyncTask<?> mRetrieveGroupsAsyncTask;
	private AsyncTask<?> mRetrieveObjectsAsyncTask;

	private ProgressBar mProgressBar;
	private TableListView mTableListView;
	private View mObjectsHolder;

	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_abstractobjectcategories, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments to be set; an absent extra yields null, which means the top level.
		mGroup = (Group) getArguments().getSerializable(EXTRA_CATEGORY);
	}

	public Group getGroup() {
		return mGroup;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the adapters are rebuilt empty each time and refilled by the
		// delayed requests below.
		setupViews();

		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// The delay can outlast the fragment, so nothing is requested once it is
						// no longer added.
						if (isAdded()) {
							requestGroups();
							// Cancelling first keeps at most one object task outstanding and the
							// field pointing at the newest one.
							cancelUpdateAndRetrieveObjectsAsyncTask();
							mRetrieveObjectsAsyncTask = requestObjects(mGroup, MAXOBJECTS);
						}
					}
				}, 250);

	}

	private void setupViews() {

		mProgressBar = (ProgressBar) getView().findViewById(R.id.fragment_abstractobjectcategories_pb);
		mObjectsHolder = getView().findViewById(R.id.fragment_abstractobjectcategories_objectsholder);

		HorizontalListView locationsHLV = (HorizontalListView) getView().findViewById(R.id.fragment_abstractobjectcategories_locationshlv);
		mObjectsListAdapter = getObjectsListAdapter();
		locationsHLV.setAdapter(mObjectsListAdapter);
		locationsHLV.setOnItemClickListener(new HorizontalListOnItemClickListener());

		mTableListView = (TableListView) getView().findViewById(R.id.fragment_abstractobjectcategories_categoriesgv);
		mTableListView.setMatchParentWidth(true);
		mCategoriesListAdapter = new CategoriesListAdapter(getActivity());
		mTableListView.setAdapter(mCategoriesListAdapter);
		mTableListView.setOnItemClickListener(new CategoryListOnItemClickListener());

	}

	protected void requestGroups() {
		cancelRetrieveGroupsAsyncTask();

		Logger.log(getActivity(), "Retrieving groups with parent group " + (mGroup == null ? "None" : mGroup.getName()));
		// A parent fetches children of its own kind: a Category asks for subcategories, and any
		// other Group is cast to LocationGroup. Without a parent, the useLocationGroups resource
		// flag picks top-level location groups or top-level menu categories.
		if (mGroup != null) {
			if (mGroup instanceof Category) {
				mRetrieveGroupsAsyncTask = CategoryHelper.asyncRequestLocalMenuSubCategories(getActivity(), (Category)mGroup, this);
			} else {
				mRetrieveGroupsAsyncTask = LocationGroupHelper.asyncRequestLocalSubLocationGroups(
						getActivity(), (LocationGroup)mGroup, this);
			}
		} else {
			if (getResources().getBoolean(R.bool.useLocationGroups)) {
				mRetrieveGroupsAsyncTask = LocationGroupHelper.asyncRequestParentLocationGroups(getActivity(), this);
			} else {
				mRetrieveGroupsAsyncTask = CategoryHelper.asyncRequestLocalParentMenuCategories(getActivity(), this);
			}
		}
	}

	@Override
	public void onCategoriesRetrieved(List<Category> categories) {
		Logger.log(getActivity(), categories.size() + " categories retrieved");
		// The task has finished, so a later cancel must not touch it.
		mRetrieveGroupsAsyncTask = null;

		// Contents are replaced, not appended. mGroups is set from the same list, so adapter
		// position n and mGroups.get(n) are the same group.
		mCategoriesListAdapter.clear();
		for (Category category : categories) {
			mCategoriesListAdapter.add(category);
		}
		mTableListView.dataSetChanged();

		mGroups = categories;
	}

	@Override
	public void onLocationGroupsRetrieved(List<LocationGroup> locationGroups) {
		Logger.log(getActivity(), locationGroups.size() + " location groups retrieved");
		mRetrieveGroupsAsyncTask = null;

		mCategoriesListAdapter.clear();
		for (LocationGroup locationGroup : locationGroups) {
			mCategoriesListAdapter.add(locationGroup);
		}
		mTableListView.dataSetChanged();

		mGroups = locationGroups;
	}

	/**
	 * The progress bar is hidden in every case. A null or empty list hides the strip and leaves
	 * the adapter and mObjects as they were. Three objects show the strip, with the adapter and
	 * mObjects both holding those three.
	 */
	protected void onObjectsRetrieved(List<T> objects) {

		mProgressBar.setVisibility(View.GONE);

		if (objects == null || objects.isEmpty()) {
			mObjectsHolder.setVisibility(View.GONE);
			return;
		}

		mObjectsHolder.setVisibility(View.VISIBLE);

		mObjectsListAdapter.clear();
		for (T object : objects) {
			mObjectsListAdapter.add(object);
		}

		mObjects = objects;
	}

	@Override
	public void onException(Exception e) {
		Logger.log(getActivity(), e);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both tasks are cancelled and cleared on pause; the next onStart starts fresh ones after
		// its delay.
		cancelRetrieveGroupsAsyncTask();
		cancelUpdateAndRetrieveObjectsAsyncTask();
	}

	private void cancelRetrieveGroupsAsyncTask() {
		if (mRetrieveGroupsAsyncTask != null) {
			Logger.log(getActivity(), "Cancelling retrieving categories");
			mRetrieveGroupsAsyncTask.cancelInterrupt();
			mRetrieveGroupsAsyncTask = null;
		}
	}

	private void cancelUpdateAndRetrieveObjectsAsyncTask() {
		if (mRetrieveObjectsAsyncTask != null) {
			mRetrieveObjectsAsyncTask.cancelInterrupt();
			mRetrieveObjectsAsyncTask = null;
		}
	}

	protected abstract void onGroupClicked(Group group);

	/**
	 * The returned task is stored so onPause and the next start can cancel it; limit is
	 * MAXOBJECTS.
	 */
	protected abstract AsyncTask<?> requestObjects(Group group, Long limit);

	protected abstract ObjectCategoriesHorizontalListAdapter<T> getObjectsListAdapter();

	protected abstract void onObjectClicked(T object);

	/**
	 * Returns the same group as getGroup.
	 */
	public Group getParentGroup() {
		return mGroup;
	}

	///////////////////////////////////////////////////////////////////////////
	// Onclick listeners
	///////////////////////////////////////////////////////////////////////////

	private class CategoryListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes mGroups, which is filled from the same list as the grid adapter.
			onGroupClicked(mGroups.get(position));
		}

	}

	private class HorizontalListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onObjectClicked(mObjects.get(position));
		}

	}

	///////////////////////////////////////////////////////////////////////////
	// Inner classes
	///////////////////////////////////////////////////////////////////////////

	private class CategoriesListAdapter extends ArrayAdapter<Group> {

		private CategoriesListAdapter(Context context) {
			// Resource id 0 is never used for inflation, because getView builds its own
			// CategoryView.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused and assumed to be CategoryViews created here; a new one is
			// made only when none is given.
			CategoryView categoryView = (CategoryView)convertView;

			if (categoryView == null) {
				categoryView = new CategoryView(getContext());
			}

			RichTitleView richTitleView = (RichTitleView) categoryView.findViewById(R.id.view_category_richttitleview);

			Group group = getItem(position);

			// The corner-cutting flag comes from the application, so every tile follows the same
			// setting.
			categoryView.setImageUrl(group.getImgUrl(), getTwenteEnschedeApplication().shouldCutCorners());
			richTitleView.setTitle(group.getName());
			richTitleView.setIconCategory(group, ResourceUtils.Size.MEDIUM, ResourceUtils.Color.WHITE);

			return categoryView;
		}

	}

}
