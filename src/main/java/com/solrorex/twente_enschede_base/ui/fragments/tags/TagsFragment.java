/*
 * Shows the user's followed, trending and suggested tags as three category views with counts, and
 * hands a chosen list to the hosting activity. onStart starts three independent requests. Each
 * listener copies its result, drops tags that aren't followable, updates its view's count text,
 * makes the view clickable and then calls applyFollowed, so the followed flags on trending and
 * suggested tags match the followed list whatever order the replies come in. onClick passes the
 * stored list for the tapped view to the activity through OnTagsListRequestListener.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host activity; it receives the list for whichever category view is
     * tapped.
     */
    private OnTagsListRequestListener mOnTagsListRequestListener;

    private UIETextView mNumTagsTV;
    private TagCategoryView mMyInterestsTagCategoryView;
    private TagCategoryView mTrendingTagCategoryView;
    private TagCategoryView mSuggestedTagCategoryView;

    /**
     * Filtered copies of the last retrieved lists, null until their request succeeds. Trending and
     * suggested tags have their followed flag rewritten from mMyInterestTags by applyFollowed.
     */
    private List<Tag> mMyInterestTags;
    private List<Tag> mTrendingTags;
    private List<Tag> mSuggestedTags;

    public TagsFragment() {

    }

    @Override
    public String getTitle() {
        return getString(R.string.rightslidingmenu_myinterests);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public String getAnalyticsName() {
        return "My Interests";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnTagsListRequestListener; any other activity makes
        // this cast throw ClassCastException during attach.
        mOnTagsListRequestListener = (OnTagsListRequestListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tags, container, false);

        mNumTagsTV = (UIETextView) v.findViewById(R.id.fragment_tags_numtagstv);
        mMyInterestsTagCategoryView = (TagCategoryView) v.findViewById(R.id.fragment_tags_myinterests_tagcategoryview);
        // Only titles and descriptions are set here. Count text and the click listener come later
        // from the retrieval listeners, so tapping a view does nothing until its list has arrived.
        mMyInterestsTagCategoryView.setTitle(R.string.what_i_like);
        mMyInterestsTagCategoryView.setDescription(R.string.fragment_tagslist_mytags_header);

        mTrendingTagCategoryView = (TagCategoryView) v.findViewById(R.id.fragment_tags_trending_tagcategoryview);
        mTrendingTagCategoryView.setTitle(R.string.trending);
        mTrendingTagCategoryView.setDescription(R.string.fragment_tagslist_trending_header);

        mSuggestedTagCategoryView = (TagCategoryView) v.findViewById(R.id.fragment_tags_suggested_tagcategoryview);
        mSuggestedTagCategoryView.setTitle(R.string.suggested);
        mSuggestedTagCategoryView.setDescription(R.string.fragment_tagslist_suggested_header);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The three requests run independently and may answer in any order. They are issued on
        // every onStart, so returning to the fragment fetches fresh lists and replaces the stored
        // ones.
        TagHelper.asyncRequestMyFollowedTags(
                getApiHelper(),
                new MyFollowedTagsRetrievedListener()
        );
        TagHelper.asyncRequestTrendingTags(
                getApiHelper(),
                1000,
                new TrendingTagsRetrievedListener()
        );
        TagHelper.asyncRequestSuggestedTags(
                getApiHelper(),
                1000,
                new SuggestedTagsRetrievedListener()
        );
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity. Each view gets this listener only after its list was
        // stored, so the list passed on is the one last retrieved, already filtered to followable
        // tags.
        if (v == mMyInterestsTagCategoryView) {
            mOnTagsListRequestListener.onMyInterestsListRequested(mMyInterestTags);
        } else if (v == mTrendingTagCategoryView) {
            mOnTagsListRequestListener.onTrendingTagsListRequested(mTrendingTags);
        } else if (v == mSuggestedTagCategoryView) {
            mOnTagsListRequestListener.onSuggestedTagsListRequested(mSuggestedTags);
        }
    }

    /**
     * Apply followed to suggested and trending tags.
     */
    private synchronized void applyFollowed() {
        // Nothing is marked until the followed list exists. Each listener calls this after storing
        // its list, so the later reply does the update: if trending arrives first it is skipped
        // here, then marked when the followed list arrives. contains uses Tag.equals. synchronized
        // keeps two calls from running on the same lists at once.
        if (mMyInterestTags != null) {
            if (mTrendingTags != null) {
                for (Tag tag : mTrendingTags) {
                    // Sets the flag both ways, so a tag that is not in the followed list is
                    // cleared as well as others being set.
                    tag.setFollowed(
                            mMyInterestTags.contains(tag)
                    );
                }
            }

            if (mSuggestedTags != null) {
                for (Tag tag : mSuggestedTags) {
                    tag.setFollowed(
                            mMyInterestTags.contains(tag)
                    );
                }
            }
        }
    }

    /**
     * Handles the followed-tags reply; it is the only listener that updates mNumTagsTV.
     */
    private class MyFollowedTagsRetrievedListener implements TagHelper.OnTagsRetrievedListener {

        @Override
        public void onTagsRetrieved(List<Tag> tags) {
            // Replies can arrive after the fragment is detached; isAdded skips them, since
            // getResources below needs an attached fragment.
            if (isAdded()) {
                // Filtering a new ArrayList leaves the list handed to this callback unchanged.
                mMyInterestTags = new ArrayList<>(tags);

                // In TagsFragment we don't show the tags that are not followable.
                Iterator<Tag> iterator = mMyInterestTags.iterator();
                while (iterator.hasNext()) {
                    Tag tag = iterator.next();
                    if (!tag.isFollowable()) {
                        iterator.remove();
                    }
                }

                // The count is taken after filtering, so it matches what is kept; for example, 5
                // tags with 2 not followable gives 3.
                int numTags = mMyInterestTags.size();

                mNumTagsTV.setText(String.valueOf(numTags));

                // getQuantityString picks the plural form for numTags and also formats numTags
                // into it.
                mMyInterestsTagCategoryView.setNumTagsText(getResources().getQuantityString(R.plurals.num_interests, numTags, numTags));
                mMyInterestsTagCategoryView.setOnClickListener(TagsFragment.this);

                // Update whether the tags are followed if other lists were already retrieved.
                applyFollowed();
            }
        }

        @Override
        public void onException(Exception e) {
            // Failures are only printed; the view keeps its description, gets no count and no
            // click listener.
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the followed-tags listener, except that mNumTagsTV is not touched and the
     * count uses the num_suggestions plural.
     */
    private class TrendingTagsRetrievedListener implements TagHelper.OnTagsRetrievedListener {

        @Override
        public void onTagsRetrieved(List<Tag> tags) {
            if (isAdded()) {
                mTrendingTags = new ArrayList<>(tags);

                // In TagsFragment we don't show the tags that are not followable.
                Iterator<Tag> iterator = mTrendingTags.iterator();
                while (iterator.hasNext()) {
                    Tag tag = iterator.next();
                    if (!tag.isFollowable()) {
                        iterator.remove();
                    }
                }

                int numTags = mTrendingTags.size();
                mTrendingTagCategoryView.setNumTagsText(getResources().getQuantityString(R.plurals.num_suggestions, numTags, numTags));
                mTrendingTagCategoryView.setOnClickListener(TagsFragment.this);

                // Update whether the tags are followed if other lists were already retrieved.
                applyFollowed();
            }
        }

        @Override
        public void onException(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps for suggested tags, also counted with the num_suggestions plural.
     */
    private class SuggestedTagsRetrievedListener implements TagHelper.OnTagsRetrievedListener {

        @Override
        public void onTagsRetrieved(List<Tag> tags) {
            if (isAdded()) {
                mSuggestedTags = new ArrayList<>(tags);

                // In TagsFragment we don't show the tags that are not followable.
                Iterator<Tag> iterator = mSuggestedTags.iterator();
                while (iterator.hasNext()) {
                    Tag tag = iterator.next();
                    if (!tag.isFollowable()) {
                        iterator.remove();
                    }
                }

                int numTags = mSuggestedTags.size();
                mSuggestedTagCategoryView.setNumTagsText(getResources().getQuantityString(R.plurals.num_suggestions, numTags, numTags));
                mSuggestedTagCategoryView.setOnClickListener(TagsFragment.this);

                // Update whether the tags are followed if other lists were already retrieved.
                applyFollowed();
            }
        }

        @Override
        public void onException(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity; each method receives the stored list for one category,
     * filtered to followable tags.
     */
    public interface OnTagsListRequestListener {

        void onMyInterestsListRequested(List<Tag> myInterestsTags);

        void onTrendingTagsListRequested(List<Tag> trendingTags);

        void onSuggestedTagsListRequested(List<Tag> recommendedTags);
    }

}
