/*
 * Gives the dashboard's horizontal lists a default image size of 162 by 121 dp, which the setters
 * can change, plus title and subtitle text sizes read from dimension resources. Each size is
 * loaded on first request and cached, with zero meaning not yet loaded.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;

public abstract class DashboardHorizontalListAdapter<T> extends HorizontalListAdapter<T> {

    private int imageWidthDp = 162;
    private int imageHeightDp = 121;

    private float mTitleTextSize;
    private float mSubtitleTextSize;

    public DashboardHorizontalListAdapter(Context context) {
        super(context);
    }

    public void setImageWidthDp(int imageWidthDp) {
        this.imageWidthDp = imageWidthDp;
    }

    public void setImageHeightDp(int imageHeightDp) {
        this.imageHeightDp = imageHeightDp;
    }

    @Override
    protected int getImageWidthDp() {
        return imageWidthDp;
    }

    @Override
    protected int getImageHeightDp() {
        return imageHeightDp;
    }

    @Override
    protected float getTitleTextSize() {
        // A dimension that resolves to zero would be read again on every call.
        if (mTitleTextSize == 0) {
            mTitleTextSize = getContext().getResources().getDimension(R.dimen.textsize_medium);
        }

        return mTitleTextSize;
    }

    @Override
    protected float getSubtitleTextSize() {
        if (mSubtitleTextSize == 0) {
            mSubtitleTextSize = getContext().getResources().getDimension(R.dimen.textsize_small);
        }

        return mSubtitleTextSize;
    }
}
