package com.solrorex.twente_enschede_base.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;
import com.solrorex.twente_enschede_base.ui.widget.components.UIECheckBox;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Refine grid: a header with each tag group's title, followed by that group's tags as check
 * cells. A tap on a cell selects or deselects its tag and tells the provider. The adapter listens
 * for the taps on the provider's AdapterView itself.
 */
public class TagGroupsAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter, AdapterView.OnItemClickListener {

    private final Context mContext;
    private final TagGroupsProvider mProvider;
    private final List<TagGroup> mTagGroups;
    /**
     * The tags of all groups in grid order, so a position is an index into this list.
     */
    private final List<Tag> mTags;
    /**
     * The number of tags of each group, read once: a stored group reads its tags from the database.
     */
    private final List<Integer> mTagCounts;
    private final List<Tag> mSelectedTags;

    public TagGroupsAdapter(Context context, TagGroupsProvider provider) {
        mContext = context;
        mProvider = provider;
        mTagGroups = new ArrayList<>();
        mTags = new ArrayList<>();
        mTagCounts = new ArrayList<>();
        mSelectedTags = new ArrayList<>();

        // The sticky grid hands on item positions without the headers.
        mProvider.getTagGroupsAdapterView().setOnItemClickListener(this);
    }

    /**
     * Replaces the groups shown. The selection is kept.
     */
    public void setTagGroups(List<TagGroup> tagGroups) {
        mTagGroups.clear();
        mTags.clear();
        mTagCounts.clear();
        for (TagGroup tagGroup : tagGroups) {
            List<Tag> tags = tagGroup.getAvailableTags();
            mTagGroups.add(tagGroup);
            mTags.addAll(tags);
            mTagCounts.add(tags.size());
        }
        notifyDataSetChanged();
    }

    /**
     * A copy of the selected tags, in the order they were selected.
     */
    public List<Tag> getSelectedTags() {
        return new ArrayList<>(mSelectedTags);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tag tag = mTags.get(position);
        if (mSelectedTags.contains(tag)) {
            mSelectedTags.remove(tag);
        } else {
            mSelectedTags.add(tag);
        }
        notifyDataSetChanged();

        mProvider.onSelectedTagsChanged();
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Tag getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTags.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIECheckBox checkBox = (UIECheckBox) convertView;
        if (checkBox == null) {
            checkBox = (UIECheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_taggroupsadapter_tag, parent, false);
        }

        Tag tag = mTags.get(position);
        checkBox.setText(tag.getText());
        checkBox.setChecked(mSelectedTags.contains(tag));

        return checkBox;
    }

    @Override
    public int getCountForHeader(int header) {
        return mTagCounts.get(header);
    }

    @Override
    public int getNumHeaders() {
        return mTagGroups.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        UIETextView tv = (UIETextView) convertView;
        if (tv == null) {
            tv = (UIETextView) LayoutInflater.from(mContext).inflate(R.layout.view_tagslist_header, parent, false);
        }
        tv.setText(mTagGroups.get(position).getTitle());
        return tv;
    }


    public interface TagGroupsProvider {

        AdapterView<?> getTagGroupsAdapterView();

        void onSelectedTagsChanged();

    }
}
