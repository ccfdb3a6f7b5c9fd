/*
 * Shows the menu categories grouped under their parents and lets the user tick child categories as
 * favorites. On start it builds the views and runs a task that fetches and orders all categories.
 * When that task succeeds it starts a second task that loads the saved favorites, and only then is
 * the adapter filled and the progress bar hidden. Clicking a child row toggles its checkbox, saves
 * or deletes that favorite, edits the favorites list the adapter reads for checked state, and
 * refreshes the left sliding menu. Parent rows act as headers.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.helpers.CategoryHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.FavoriteCategoryHelper;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddFavoriteCategoryFragment extends BaseFragment {

    private ProgressBar mProgressBar;
    private ListView mListView;

    private CategoryArrayAdapter mCategoryArrayAdapter;

    /**
     * Only the category fetch is held here. The favorites task it starts is not tracked, so
     * cancelling affects only the first step.
     */
    private AsyncTask<?> mRetrieveCategoriesAsyncTask;

    /**
     * Ordered list built by the first task. Each top-level category is followed by its children.
     */
    private List<Category> mAllCategories;
    /**
     * The same list object is handed to the adapter as its selected set, so click edits to it also
     * drive checkbox state.
     */
    private List<Category> mFavoriteCategories;

    @Override
    public String getAnalyticsName() {
        return "Add category to menu";
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.fragment_addfavoritecategory_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addfavoritecategory, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start builds a new, empty adapter, so rows appear only after both tasks succeed.
        this.setupViews();

        // Drops any fetch still pending from an earlier start, so only one fetch is held at a
        // time.
        this.cancelRetrieveCategoriesAsyncTask();
        this.mRetrieveCategoriesAsyncTask = new RetrieveCategoriesAsyncTask().execute();
    }

    private void setupViews() {
        this.mProgressBar = (ProgressBar) this.getView().findViewById(R.id.fragment_addfavoritecategory_pb);
        this.mListView = (ListView) this.getView().findViewById(R.id.fragment_addfavoritecategory_listview);
        this.mCategoryArrayAdapter = new CategoryArrayAdapter(this.getActivity());
        this.mListView.setAdapter(this.mCategoryArrayAdapter);
        this.mListView.setOnItemClickListener(new OnCategoryItemClickListener());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The next onStart begins a fresh fetch, so leaving and returning reloads everything.
        this.cancelRetrieveCategoriesAsyncTask();
    }

    private void cancelRetrieveCategoriesAsyncTask() {
        if (this.mRetrieveCategoriesAsyncTask != null) {
            this.mRetrieveCategoriesAsyncTask.cancelInterrupt();
            this.mRetrieveCategoriesAsyncTask = null;
        }
    }

    private class RetrieveCategoriesAsyncTask extends AsyncTask<List<Category>> {

        @Override
        public List<Category> call() throws Exception {
            // Fetch all menu categories and split off the top-level ones
            List<Category> categories = CategoryHelper.getAllMenuCategories(AddFavoriteCategoryFragment.this.getActivity());
            // Top-level categories are those with no parent.
            List<Category> parentCategories = new ArrayList<Category>();
            Iterator<Category> categoryIterator = categories.iterator();
            while (categoryIterator.hasNext()) {
                Category category = categoryIterator.next();
                if (!category.hasParentCategory()) {
                    parentCategories.add(category);
                }
            }
            // After this, categories holds only child categories, which the grouping loop below
            // scans.
            categories.removeAll(parentCategories);

            // Sort the parent categories by name
            Collections.sort(parentCategories, new Comparator<Category>() {

                @Override
                public int compare(Category lhs, Category rhs) {
                    // String.compareTo is case-sensitive, so "Zoo" sorts before "apple". Only
                    // parents are sorted; children keep the order getAllMenuCategories returned.
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            // Each parent category is followed by its child categories
            List<Category> sortedCategories = new ArrayList<Category>();
            categoryIterator = parentCategories.iterator();
            while (categoryIterator.hasNext()) {
                Category pCategory = categoryIterator.next();
                sortedCategories.add(pCategory);
                // Example: parents A (id 1) and B (id 2), children x (parent 2) then y (parent 1),
                // gives A, y, B, x. Matched children are removed so later parents scan fewer
                // items. A child whose parent id matches no top-level category is never added.
                Iterator<Category> childIterator = categories.iterator();
                while (childIterator.hasNext()) {
                    Category category = childIterator.next();
                    if (category.getParentCategoryId() == pCategory.getId()) {
                        sortedCategories.add(category);
                        childIterator.remove();
                    }
                }
            }

            return sortedCategories;
        }

        @Override
        protected void onSuccess(List<Category> categories) {
            AddFavoriteCategoryFragment.this.mAllCategories = categories;

            // The favorites load only after the categories arrive, because its onSuccess fills the
            // adapter from mAllCategories.
            new RetrieveFavoriteCategoriesAsyncTask().execute();
        }

        @Override
        protected void onFinally() {
            // Clears the handle once the task ends, so a later cancel call skips it.
            AddFavoriteCategoryFragment.this.mRetrieveCategoriesAsyncTask = null;
        }

    }

    private class RetrieveFavoriteCategoriesAsyncTask extends AsyncTask<List<Category>> {

        @Override
        public List<Category> call() throws Exception {
            return FavoriteCategoryHelper.getFavoriteCategories(AddFavoriteCategoryFragment.this.getActivity());
        }

        @Override
        protected void onSuccess(List<Category> categories) {
            AddFavoriteCategoryFragment.this.mFavoriteCategories = categories;

            // Rows are replaced before the selection is set, so every row is bound against the
            // loaded favorites.
            AddFavoriteCategoryFragment.this.mCategoryArrayAdapter.clear();
            AddFavoriteCategoryFragment.this.mCategoryArrayAdapter.addAll(AddFavoriteCategoryFragment.this.mAllCategories);
            AddFavoriteCategoryFragment.this.mCategoryArrayAdapter.setSelectedCategories(AddFavoriteCategoryFragment.this.mFavoriteCategories);
            // Hidden only on this success path; if either task fails the bar stays visible.
            AddFavoriteCategoryFragment.this.mProgressBar.setVisibility(View.GONE);
        }
    }

    private class OnCategoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Category category = AddFavoriteCategoryFragment.this.mCategoryArrayAdapter.getItem(position);
                // Parent rows have no checkbox, so clicks on them change nothing.
                if (category.hasParentCategory()) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.fragment_addfavoritecategory_childrow_cb);
                    // The checkbox is toggled first, and its new state decides whether to save or
                    // delete.
                    checkBox.toggle();
                    if (checkBox.isChecked()) {
                        FavoriteCategoryHelper.saveFavoriteCategory(AddFavoriteCategoryFragment.this.getActivity(), category);
                        // Adding to this shared list keeps the checkbox correct when the row is
                        // recycled and rebound.
                        AddFavoriteCategoryFragment.this.mFavoriteCategories.add(category);
                        Analytics.sendEvent(AddFavoriteCategoryFragment.this.getActivity(), "Edit_Menu", "Add", category.getName(), null);
                    } else {
                        FavoriteCategoryHelper.deleteFavoriteCategory(AddFavoriteCategoryFragment.this.getActivity(), category);
                        // Removal relies on Category equality, as does the adapter's contains
                        // check.
                        AddFavoriteCategoryFragment.this.mFavoriteCategories.remove(category);
                        Analytics.sendEvent(AddFavoriteCategoryFragment.this.getActivity(), "Edit_Menu", "Remove", category.getName(), null);
                    }

                    // Runs after every add or remove that got past the database call, so the menu
                    // reflects the new favorites.
                    AddFavoriteCategoryFragment.this.getLeftSlidingMenu().updateGroups();
                }

            } catch (SQLException e) {
                Logger.log(AddFavoriteCategoryFragment.this.getActivity(), e);
                // The favorites are unchanged, so rebinding the rows sets the toggled checkbox back.
                AddFavoriteCategoryFragment.this.mCategoryArrayAdapter.notifyDataSetChanged();
            } catch (LeftSlidingMenuUnavailableException e) {
                // The favorite change is already stored here; only the menu refresh was skipped.
                Logger.log(AddFavoriteCategoryFragment.this.getActivity(), e);
            }

        }
    }

    /**
     * Serves two row layouts, parent headers and checkable children. It keeps its own row list and
     * a reference to the selected list.
     */
    private class CategoryArrayAdapter extends BaseAdapter {
        /**
         * View-type codes returned by getItemViewType; they must stay within 0 to
         * getViewTypeCount() minus 1.
         */
        private static final int PARENTCATEGORY = 0;
        private static final int CHILDCATEGORY = 1;

        private Context mContext;
        private List<Category> mCategories;
        private List<Category> mSelectedCategories;

        public CategoryArrayAdapter(Context context) {
            this.mContext = context;
            this.mCategories = new ArrayList<Category>();
            this.mSelectedCategories = new ArrayList<Category>();
        }

        @Override
        public int getCount() {
            return this.mCategories.size();
        }

        @Override
        public Category getItem(int position) {
            return this.mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list is reloaded.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let ListView recycle parent and child rows separately. A child row
            // therefore never receives a parent layout that lacks the checkbox.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // This must match the branch in getView, or a recycled view of the wrong layout would
            // be passed in.
            return this.getItem(position).hasParentCategory() ? CHILDCATEGORY : PARENTCATEGORY;
        }

        public void clear() {
            this.mCategories.clear();
            this.notifyDataSetChanged();
        }

        public void addAll(List<Category> categories) {
            this.mCategories.addAll(categories);
            this.notifyDataSetChanged();
        }

        public void setSelectedCategories(List<Category> selectedCategories) {
            // Keeps the caller's list by reference rather than copying it, so later edits to that
            // list show on the next rebind.
            this.mSelectedCategories = selectedCategories;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Category category = this.getItem(position);

            // Rows with a parent are children; top-level rows become headers.
            return category.hasParentCategory() ? this.getChildView(category, convertView, parent) : this.getParentView(category, convertView, parent);
        }

        private View getParentView(Category category, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated against parent without attaching, so the row gets the list's layout
                // params while ListView adds it itself.
                view = LayoutInflater.from(this.mContext).inflate(R.layout.fragment_addfavoritecategory_parentrow, parent, false);
            }

            UIETextView textView = (UIETextView) view.findViewById(R.id.fragment_addfavoritecategory_parentrow_tv);
            textView.setText(category.getName());

            return view;
        }

        private View getChildView(Category category, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(this.mContext).inflate(R.layout.fragment_addfavoritecategory_childrow, parent, false);
            }

            UIETextView textView = (UIETextView) view.findViewById(R.id.fragment_addfavoritecategory_childrow_tv);
            textView.setText(category.getName());
            // Puts the category's medium gray group icon on the left of the text, with no other
            // drawables.
            textView.setCompoundDrawablesWithIntrinsicBounds(category.getGroupDrawable(AddFavoriteCategoryFragment.this.getActivity(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.GRAY), 0, 0, 0);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.fragment_addfavoritecategory_childrow_cb);
            // Set on every bind because recycled rows carry the previous row's checked state.
            checkBox.setChecked(this.mSelectedCategories.contains(category));

            return view;
        }
    }
}
