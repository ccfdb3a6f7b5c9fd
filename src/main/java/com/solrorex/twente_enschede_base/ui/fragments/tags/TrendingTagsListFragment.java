/*
 * Lists the trending tags passed in at creation, under a header showing the trending description.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

import java.io.Serializable;
import java.util.List;

public class TrendingTagsListFragment extends TagsListFragment {

    /**
     * The list must be Serializable, such as an ArrayList, or the cast throws ClassCastException.
     * TagsListFragment reads it back from the arguments in onActivityCreated.
     */
    public static TrendingTagsListFragment createInstance(List<Tag> tags) {
        TrendingTagsListFragment f = new TrendingTagsListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_TAGS, (Serializable) tags);

        f.setArguments(args);
        return f;
    }

    public TrendingTagsListFragment() {

    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_trendingtags_title);
    }

    @Override
    public String getAnalyticsName() {
        return "Trending Tags";
    }

    @Override
    protected View createListHeader() {
        // Inflated without a parent because it becomes a ListView header, which the base class
        // adds.
        UIETextView tv = (UIETextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_tagslist_header, null, false);
        tv.setText(R.string.fragment_tagslist_trending_header);
        return tv;
    }

}
