/*
 * A second variant of the shared tag list screen. The factory stores the tag list under "tags" in
 * the arguments, and the overrides give the title, the analytics label and a header whose text
 * comes from its own string resource, separate from the title.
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

public class SuggestedTagsListFragment extends TagsListFragment {

    public static SuggestedTagsListFragment createInstance(List<Tag> tags) {
        SuggestedTagsListFragment frag = new SuggestedTagsListFragment();

        Bundle args = new Bundle();
        // The passed list must be Serializable or the cast throws ClassCastException.
        args.putSerializable("tags", (Serializable) tags);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_suggested_title);
    }

    @Override
    public String getAnalyticsName() {
        return "Suggested Tags";
    }

    @Override
    protected View createListHeader() {
        // The layout root must be a UIETextView; unlike the title, the header text uses a
        // dedicated header string.
        UIETextView header = (UIETextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_tagslist_header, null, false);
        header.setText(R.string.fragment_tagslist_suggested_header);
        return header;
    }
}
