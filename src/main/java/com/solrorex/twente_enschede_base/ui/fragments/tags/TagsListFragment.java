/*
 * Base for fragments that list tags in a ListView with an optional header and an empty-state view.
 * Subclasses supply the header through createListHeader. They either pass tags as a Serializable
 * argument under ARGUMENT_TAGS, which is read in onActivityCreated, or call setTags themselves
 * once data arrives. Rows are TagView instances bound by TagsAdapter.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrorex.stan.utils.ArrayAdapter;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.TagView;

import java.util.Collection;

/**
 * Very simple fragment that shows a list of tags.
 */
public abstract class TagsListFragment extends BaseFragment {

    /**
     * Bundle key for a Serializable collection of Tag; subclass factories store the tags under it.
     */
    protected static final String ARGUMENT_TAGS = "tags";

    private ListView mListView;
    private View mNoTagsView;

    private TagsAdapter mTagsAdapter;

    public TagsListFragment() {

    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tagslist, container, false);

        mListView = (ListView) v.findViewById(R.id.fragment_tagslist_listview);
        View listHeader = createListHeader();
        if (listHeader != null) {
            // The header is added here in onCreateView, before onActivityCreated sets the adapter;
            // older ListView versions reject headers added after setAdapter.
            mListView.addHeaderView(listHeader);
        }

        mNoTagsView = v.findViewById(R.id.fragment_tagslist_notagstv);

        return v;
    }

    /**
     * Should be overridden by subclasses to provide a list header.
     * @return the list header view.
     */
    protected View createListHeader() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTagsAdapter = new TagsAdapter();
        mListView.setAdapter(mTagsAdapter);

        if (getArguments() != null) {
            // Unchecked cast: whatever was stored under the key must be a Collection of Tag.
            Collection<Tag> tags = (Collection<Tag>) getArguments().getSerializable(ARGUMENT_TAGS);
            setTags(tags);
        }
    }

    /**
     * Requires onActivityCreated to have run, since mTagsAdapter is created there, and a non-null
     * collection, since isEmpty is called on it. All rows are replaced; the empty view is only
     * ever made visible here.
     */
    protected void setTags(Collection<Tag> tags) {
        mTagsAdapter.clear();
        mTagsAdapter.addAll(tags);

        if (tags.isEmpty()) {
            mNoTagsView.setVisibility(View.VISIBLE);
        }
    }

    private class TagsAdapter extends ArrayAdapter<Tag> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is either null or a row this adapter built earlier, so the cast holds.
            TagView tv = (TagView) convertView;
            if (tv == null) {
                tv = new TagView(getActivity());
            }

            tv.setTag(
                    getItem(position),
                    getApiHelper()
            );

            return tv;
        }
    }

}
