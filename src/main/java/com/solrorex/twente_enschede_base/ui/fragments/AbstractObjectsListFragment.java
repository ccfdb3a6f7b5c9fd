/*
 * Provides an abstract list screen for objects of type T, with a search box and a grid of
 * selectable tags for filtering. onStart binds the views, builds fresh adapters and calls the
 * retrieveTagGroups hook, and the tag groups come back through onTagGroupsRetrieved. Editing the
 * search text or changing the selected tags calls retrieveObjects, which shows the progress bar,
 * cancels any pending request and starts requestObjects with the current query and tags. The
 * subclass passes results back through setObjects, which fills the list, shows the empty message
 * or the search field, and on the first non-empty result starts requestObjectsTags. onPause
 * cancels both pending tasks.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.ui.widget.CustomFontButton;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagGroupHelper;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.AnimationHelper;
import com.solrorex.twente_enschede_base.utils.StringUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractObjectsListFragment<T> extends BaseFragment implements TagGroupsAdapter.TagGroupsProvider, TagGroupHelper.OnTagGroupsRetrievedListener {
	/**
	 * setObjects shows the search holder only above this count: 6 objects show it, 5 do not.
	 */
	private static final int MINOBJECTSFORSEARCH = 5;

	private View mSearchHolder;
	private View mListHolder;
	private EditText mSearchET;
	private CustomFontButton mRefineButton;

	private UIETextView mNoItemsAvailableTV;
	private ListView mListView;
	/**
	 * Wrapped by mAnimationAdapter, which is the adapter the ListView actually gets, but data
	 * changes and click lookups go through this one.
	 */
	private AbstractObjectsListFragment<T>.ObjectsListAdapter mListAdapter;
	private AlphaInAnimationAdapter mAnimationAdapter;
	private StickyGridHeadersGridView mRefineGridView;
	private TagGroupsAdapter mTagGroupsAdapter;
	private ProgressBar mProgressBar;
	/**
	 * Holds the pending objects request so a newer request or onPause can cancel it; it is null
	 * when no request is pending.
	 */
	private AsyncTask<?> mRetrieveObjectsAsyncTask;
	private AsyncTask<?> mRetrieveObjectsTagsAsyncTask;

	/**
	 * False while the list face is shown; it is flipped at the end of each refine click.
	 */
	private boolean mRefineVisible;
	/**
	 * Latest search text, null until the first edit; it is passed to requestObjects.
	 */
	private String mQuery;
	/**
	 * A single instance lets setupViews remove it before adding it, so a repeated onStart on the
	 * same EditText does not attach it twice and send two requests per edit.
	 */
	private final SearchETTextWatcher mSearchETTextWatcher = new SearchETTextWatcher();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_abstractobjectslist, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// setupViews must run first, because onTagGroupsRetrieved writes into the
		// mTagGroupsAdapter created there.
		setupViews();
		retrieveTagGroups();
	}

	/**
	 * Runs on every onStart and builds new list and tag adapters, so earlier list content and tag
	 * selections are dropped.
	 */
	private void setupViews() {
		mSearchHolder = getView().findViewById(R.id.fragment_abstractobjectslist_searchholder);
		mSearchET = (EditText) getView().findViewById(R.id.fragment_abstractobjectslist_searchet);
		mSearchET.removeTextChangedListener(mSearchETTextWatcher);
		mSearchET.addTextChangedListener(mSearchETTextWatcher);

		mRefineButton = (CustomFontButton) getView().findViewById(R.id.fragment_abstractobjectslist_refinebutton);
		if (showRefineButton()) {
			mRefineButton.setOnClickListener(new RefineButtonOnClickListener());
		} else {
			mRefineButton.setVisibility(View.GONE);
		}

		mListHolder = getView().findViewById(R.id.fragment_abstractobjectslist_listholder);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.fragment_abstractobjectslist_progressbar);
		mNoItemsAvailableTV = (UIETextView) getView().findViewById(R.id.fragment_abstractobjectslist_noitemstv);
		mNoItemsAvailableTV.setText(getNoItemsAvailableString());

		mListView = (ListView) getView().findViewById(R.id.fragment_abstractobjectslist_listview);
		mListView.setOnItemClickListener(new ObjectOnClickListener());

		mListAdapter = new ObjectsListAdapter();
		mAnimationAdapter = new AlphaInAnimationAdapter(mListAdapter);
		mAnimationAdapter.setAbsListView(mListView);
		mListView.setAdapter(mAnimationAdapter);

		mRefineGridView = (StickyGridHeadersGridView) getView().findViewById(R.id.fragment_abstractobjectslist_refinegridview);
		mTagGroupsAdapter = new TagGroupsAdapter(getActivity(), this);
		mRefineGridView.setAdapter(mTagGroupsAdapter);

		// Cleared so the next non-empty setObjects requests object tags again.
		tagsRequested = false;
	}

	@Override
	public AdapterView<?> getTagGroupsAdapterView() {
		return mRefineGridView;
	}

	/**
	 * Subclasses fetch tag groups here and report them through onTagGroupsRetrieved; without an
	 * override the refine grid stays empty.
	 */
	protected void retrieveTagGroups() {
		// Should be overriden by the subclass.
	}

	@Override
	public void onTagGroupsRetrieved(List<TagGroup> tagGroups) {
		Logger.log(getActivity(), "TagGroups retrieved");
		mTagGroupsAdapter.setTagGroups(tagGroups);
	}

	/**
	 * A change in the tag selection re-runs the query, combined with the current search text.
	 */
	@Override
	public void onSelectedTagsChanged() {
		retrieveObjects();
	}

	/**
	 * Needs setupViews to have run, since it uses the adapters and views bound there.
	 */
	public void setObjects(List<T> objects) {
		// Rows animate in only when they fill an empty list.
		boolean shouldAnimate = mListAdapter.getCount() == 0;

		Logger.log(getActivity(), "Setting " + objects.size() + " objects");
		mProgressBar.setVisibility(View.GONE);

		// The animation state is reset and the flag set before rows are added, so the new rows
		// fade in only when they replace an empty list.
		mAnimationAdapter.reset();
		mAnimationAdapter.setShouldAnimate(shouldAnimate);
		mListAdapter.clear();

		if (objects.isEmpty()) {
			mNoItemsAvailableTV.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNoItemsAvailableTV.setVisibility(View.GONE);
			mListAdapter.addAll(objects);
			mListView.setVisibility(View.VISIBLE);

			// With no query and no tags, 3 results hide the field. If a query or tag narrowed the
			// results to 3, the field stays visible so the filter can still be changed.
			if (objects.size() > MINOBJECTSFORSEARCH && showSearchField()) {
				mSearchHolder.setVisibility(View.VISIBLE);
			} else if (StringUtils.isEmptyOrNull(mQuery) && mTagGroupsAdapter.getSelectedTags().isEmpty()) {
				mSearchHolder.setVisibility(View.GONE);
			}

			// Object tags are requested only for the first non-empty result after setupViews;
			// later filtered results do not request them again.
			if(!tagsRequested) {
				mRetrieveObjectsTagsAsyncTask = requestObjectsTags(objects);
				tagsRequested = true;
			}
		}
	}

	/**
	 * Hides the list and the empty text while loading; setObjects hides the progress bar again.
	 */
	protected void retrieveObjects() {
		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mNoItemsAvailableTV.setVisibility(View.GONE);

		// Cancels the previous request so that only the newest query and tag selection remains
		// pending.
		cancelRetrieveObjectsAsyncTask();
		Logger.log(getActivity(), "Retrieving objects with query: " + mQuery + " and " + mTagGroupsAdapter.getSelectedTags().size() + " selected tags");
		mRetrieveObjectsAsyncTask = requestObjects(mQuery, mTagGroupsAdapter.getSelectedTags());
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelRetrieveObjectsAsyncTask();
		cancelRetrieveObjectsTagsAsyncTask();
	}

	/**
	 * Setting the field to null makes repeated calls no-ops.
	 */
	private void cancelRetrieveObjectsAsyncTask() {
		if (mRetrieveObjectsAsyncTask != null) {
			Logger.log(getActivity(), "Cancelling retrieving objects");
			mRetrieveObjectsAsyncTask.cancelInterrupt();
			mRetrieveObjectsAsyncTask = null;
		}
	}

	private void cancelRetrieveObjectsTagsAsyncTask() {
		if (mRetrieveObjectsTagsAsyncTask != null) {
			Logger.log(getActivity(), "Cancelling retrieving object tags");
			mRetrieveObjectsTagsAsyncTask.cancelInterrupt();
			mRetrieveObjectsTagsAsyncTask = null;
		}
	}

	/**
	 * Called for each row with that row's object; the adapter passes in no recycled view.
	 */
	protected abstract View getSmallItem(T object);

	protected abstract void onObjectClicked(T object);

	/**
	 * The returned task is kept so onPause can cancel it.
	 */
	protected abstract AsyncTask<?> requestObjectsTags(List<T> objects);

	/**
	 * The query is null until the search text is first edited.
	 */
	protected abstract AsyncTask<?> requestObjects(String query, List<Tag> selectedTags);

	protected abstract String getNoItemsAvailableString();

	protected abstract boolean showSearchField();

	protected abstract boolean showRefineButton();

	boolean tagsRequested;

	private class RefineButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// onAnimationStart makes both faces visible so both flips can play. onAnimationEnd
			// hides the face that left; by then mRefineVisible holds the new state. Example: from
			// the list face, a click sets it to true, so the end hides mListHolder.
			Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mRefineGridView.setVisibility(View.VISIBLE);
					mListHolder.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (mRefineVisible) {
						mListHolder.setVisibility(View.GONE);
					} else {
						mRefineGridView.setVisibility(View.GONE);
					}
				}
			};

			// The button text names the face that the next click will show.
			if (mRefineVisible) {
				AnimationHelper.flipLeftOut(mRefineGridView, 300, animatorListener);
				AnimationHelper.flipRightIn(mListHolder, 300, animatorListener);
				mRefineButton.setText(R.string.refine);
			} else {
				AnimationHelper.flipRightOut(mListHolder, 300, animatorListener);
				AnimationHelper.flipLeftIn(mRefineGridView, 300, animatorListener);
				mRefineButton.setText(R.string.list);
			}

			mRefineVisible = !mRefineVisible;
		}
	}

	private class SearchETTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a new request, and retrieveObjects cancels the one before it.
			mQuery = s.toString();
			retrieveObjects();
		}
	}

	private class ObjectsListAdapter extends BaseAdapter {
		private List<T> mObjects;

		public ObjectsListAdapter() {
			mObjects = new ArrayList<>();
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public T getItem(int position) {
			return mObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids change whenever the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getSmallView(position, convertView, parent);
		}

		private View getSmallView(int position, View convertView, ViewGroup parent) {
			return getSmallItem(getItem(position));
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Does not notify the view; setObjects either follows with addAll, which notifies, or
		 * hides the list.
		 */
		public void clear() {
			mObjects.clear();
		}

		public void addAll(Collection<T> objects) {
			mObjects.addAll(objects);
			notifyDataSetChanged();
		}
	}

	private class ObjectOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Maps the clicked position back to its object in the backing list.
			T object = mListAdapter.getItem(position);
			onObjectClicked(object);
		}
	}
}
