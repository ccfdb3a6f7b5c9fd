/*
 * Supplies each deal's image URL, title, location name and tag line to the dashboard list, with
 * white title and subtitle text and fixed icons beside the two detail lines.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;

public class DealsListAdapter extends DashboardHorizontalListAdapter<Deal> {

    private int mTitleTextColor = 0;
    private int mSubtitleTextColor = 0;

    public DealsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getPictureUrl(Deal deal) {
        return deal.getImgUrl();
    }

    @Override
    protected String getTitle(int position) {
        return getItem(position).getTitle();
    }

    @Override
    protected int getTitleTextColor(int position) {
        // Zero marks the colour as not yet read; it is looked up once and then cached, and the
        // subtitle colour works the same way.
        if (mTitleTextColor == 0) {
            mTitleTextColor = getContext().getResources().getColor(R.color.white);
        }

        return mTitleTextColor;
    }

    @Override
    protected String getSubtitle(int position) {
        // A deal without a location gets a null subtitle.
        return getItem(position).getLocation() != null ? getItem(position).getLocation().getName() : null;
    }

    @Override
    protected int getSubtitleTextColor(int position) {
        if (mSubtitleTextColor == 0) {
            mSubtitleTextColor = getContext().getResources().getColor(R.color.white);
        }

        return mSubtitleTextColor;
    }

    @Override
    protected String getTopDetail(int position) {
        // Every dot is removed from the readable validity text, so "a.b" becomes "ab".
        return getItem(position).getReadableValidString(getContext()).replace(".","");
    }

    @Override
    protected int getTopDetailDrawable(int position) {
        return R.drawable.event_small;
    }

    @Override
    protected String getBottomDetail(int position) {
        return getItem(position).getTagLine();
    }

    @Override
    protected int getBottomDetailDrawable(int position) {
        return R.drawable.price_small;
    }
}
