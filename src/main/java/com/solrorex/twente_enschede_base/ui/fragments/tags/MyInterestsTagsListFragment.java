/*
 * Specializes the shared tag list screen for one fixed heading. createInstance packs the given
 * tags into the fragment arguments under the "tags" key. The overrides supply the title, the
 * analytics label and a header view whose text is the same string resource as the title.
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

public class MyInterestsTagsListFragment extends TagsListFragment {

    public MyInterestsTagsListFragment() {
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_myinterests_title);
    }

    @Override
    public String getAnalyticsName() {
        return "What I like";
    }

    public static MyInterestsTagsListFragment createInstance(List<Tag> tags) {
        MyInterestsTagsListFragment frag = new MyInterestsTagsListFragment();

        Bundle args = new Bundle();
        // The cast needs a List implementation that is also Serializable, such as ArrayList; any
        // other list throws ClassCastException here.
        args.putSerializable("tags", (Serializable) tags);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected View createListHeader() {
        // Inflating with no parent returns the layout root, so that root must be a UIETextView for
        // this cast to work; each call builds a new header.
        UIETextView header = (UIETextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_tagslist_header, null, false);
        header.setText(R.string.fragment_myinterests_title);
        return header;
    }
}
