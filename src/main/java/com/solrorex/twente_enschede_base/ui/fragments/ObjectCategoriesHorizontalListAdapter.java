/*
 * Fixes the horizontal list's image size at 200 by 135 dp and supplies title, subtitle and
 * top-detail text sizes from dimension resources. Each size is read on its first request and then
 * cached in a field. Subclasses still supply the item-specific parts for T.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.HorizontalListAdapter;

public abstract class ObjectCategoriesHorizontalListAdapter<T> extends HorizontalListAdapter<T> {

    /**
     * A value of 0 means not yet loaded, so a dimension that resolves to 0 would be read again on
     * each call.
     */
    private float mTitleTextSize;
    private float mSubtitleTextSize;
    private float mTopDetailTextSize;

    public ObjectCategoriesHorizontalListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getImageWidthDp() {
        return 200;
    }

    @Override
    protected int getImageHeightDp() {
        return 135;
    }

    @Override
    protected float getTitleTextSize() {
        if (mTitleTextSize == 0) {
            mTitleTextSize = getContext().getResources().getDimension(R.dimen.textsize_small);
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

    @Override
    protected float getTopDetailTextSize(int position) {
        if (mTopDetailTextSize == 0) {
            mTopDetailTextSize = getContext().getResources().getDimension(R.dimen.textsize_extrasmall);
        }
        return mTopDetailTextSize;
    }
}
