/*
 * Shows trending tags under a header text, keeping only tags that can be followed. Each onStart
 * asks TagHelper for trending tags asynchronously. The inner listener then removes the tags that
 * cannot be followed from the returned list and passes the list to setTags from TagsListFragment.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tour;

import android.view.LayoutInflater;
import android.view.View;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagsListFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

import java.util.Iterator;
import java.util.List;

public class TourTrendingTagsFragment extends TagsListFragment {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    protected View createListHeader() {
        // Inflated with no parent and attachToRoot false, so the view is returned unattached. The
        // cast requires the layout's root view to be a UIETextView.
        UIETextView header = (UIETextView)LayoutInflater.from(getActivity()).inflate(R.layout.view_tagslist_header, null, false);
        header.setText(R.string.fragment_tour_trendingheader);
        return header;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this fragment issues a new request and a new
        // listener.
        TagHelper.asyncRequestTrendingTags(getApiHelper(), 1000, new TrendingTagsRetrievedListener());
    }

    private class TrendingTagsRetrievedListener implements TagHelper.OnTagsRetrievedListener {

        @Override
        public void onTagsRetrieved(List<Tag> tags) {
            // The result arrives asynchronously and may come after the fragment is detached; in
            // that case it is dropped.
            if (isAdded()) {
                // Removing through the iterator edits the received list while walking it, which
                // list.remove inside a for-each loop would break with a
                // ConcurrentModificationException.
                Iterator<Tag> it = tags.iterator();
                while(it.hasNext()) {
                    Tag tag = it.next();
                    if (!tag.isFollowable()) {
                        it.remove();
                    }
                }
                setTags(tags);
            }
        }

        @Override
        public void onException(Exception e) {
            // On failure the error is only printed, and setTags is not called.
            e.printStackTrace();
        }
    }

}
