/*
 * First tour step: shows the three tag categories, with followed and suggested disabled and
 * described as empty, and only trending clickable. A tap on trending is reported as a local
 * broadcast. TourActivity receives it through the filter from getTrendingTagsClickedIntentFilter
 * and moves to the trending step.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tour;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagCategoryView;

public class TourIntroductionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used both by the broadcast in onClick and by the filter handed to TourActivity, so the two
     * sides always match.
     */
    private static final String ACTION_TRENDINGTAGS_CLICKED = "trending_tags_clicked";

    /**
     * Returns a new filter on each call.
     */
    public static IntentFilter getTrendingTagsClickedIntentFilter() {
        return new IntentFilter(ACTION_TRENDINGTAGS_CLICKED);
    }

    public TourIntroductionFragment() {

    }

    @Override
    public String getTitle() {
        return null;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tour_introduction, container, false);

        TagCategoryView myInterestsTagCategoryView = (TagCategoryView) v.findViewById(R.id.fragment_tour_myinterests_tagcategoryview);
        // Disabled and given no click listener, like the suggested view below, so only the
        // trending view reacts to taps.
        myInterestsTagCategoryView.setEnabled(false);
        myInterestsTagCategoryView.setTitle(R.string.what_i_like);
        myInterestsTagCategoryView.setDescription(R.string.fragment_tour_nointerests);

        TagCategoryView trendingTagCategoryView = (TagCategoryView) v.findViewById(R.id.fragment_tour_trending_tagcategoryview);
        trendingTagCategoryView.setTitle(R.string.trending);
        trendingTagCategoryView.setDescription(R.string.fragment_tagslist_trending_header);
        trendingTagCategoryView.setOnClickListener(this);

        TagCategoryView suggestedTagCategoryView = (TagCategoryView) v.findViewById(R.id.fragment_tour_suggested_tagcategoryview);
        suggestedTagCategoryView.setEnabled(false);
        suggestedTagCategoryView.setTitle(R.string.suggested);
        suggestedTagCategoryView.setDescription(R.string.fragment_tour_nosuggested);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the trending view has this listener, so any call means trending was tapped.
        // LocalBroadcastManager delivers the intent only within the app's process.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_TRENDINGTAGS_CLICKED));
    }

}
