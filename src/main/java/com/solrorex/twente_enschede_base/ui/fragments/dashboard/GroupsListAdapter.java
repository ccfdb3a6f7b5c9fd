/*
 * Fills a dashboard row for a group with its image, its name and a localized count of
 * subcategories next to a small white group icon; groups get no subtitle and no bottom detail.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

public class GroupsListAdapter extends DashboardHorizontalListAdapter<Group> {
    /**
     * Cached dark text colour; 0 marks it as not yet loaded.
     */
    private int mTitleTextColor = 0;

    public GroupsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getPictureUrl(Group object) {
        return object.getImgUrl();
    }

    @Override
    protected String getTitle(int position) {
        return getItem(position).getName();
    }

    @Override
    protected int getTitleTextColor(int position) {
        if (mTitleTextColor == 0) {
            mTitleTextColor = getContext().getResources().getColor(R.color.text_dark);
        }
        return mTitleTextColor;
    }

    @Override
    protected String getSubtitle(int position) {
        // Groups show no subtitle, so the colour below is returned as 0 and never resolved.
        return null;
    }

    @Override
    protected int getSubtitleTextColor(int position) {
        return 0;
    }

    @Override
    protected String getTopDetail(int position) {
        return getContext().getString(R.string.dashboard_numberofcategories, getItem(position).getNumberOfSubCategories());
    }

    @Override
    protected int getTopDetailDrawable(int position) {
        return getItem(position).getGroupDrawable(getContext(), ResourceUtils.Size.SMALL, ResourceUtils.Color.WHITE);
    }

    @Override
    protected String getBottomDetail(int position) {
        // Always null, which HorizontalListAdapter reads as no bottom detail and therefore the
        // single-detail row type.
        return null;
    }

    @Override
    protected int getBottomDetailDrawable(int position) {
        return 0;
    }
}
