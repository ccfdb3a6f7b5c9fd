/*
 * Fills a dashboard row for a location with its image and name, its category name and category
 * icon on the top line, and its first tag on the bottom line. Locations with no category fall back
 * to an empty top line and a default small white icon.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

public class LocationsListAdapter extends DashboardHorizontalListAdapter<Location> {
    /**
     * Cached dark title colour, loaded from resources on first use; 0 means not loaded.
     */
    private int mTitleTextColor = 0;

    public LocationsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getPictureUrl(Location object) {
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
        return null;
    }

    @Override
    protected int getSubtitleTextColor(int position) {
        return 0;
    }

    @Override
    protected String getTopDetail(int position) {
        // Without a category, the top line is empty rather than null.
        return (getItem(position).getCategory() != null) ? getItem(position).getCategory().getName() : "";
    }

    @Override
    protected int getTopDetailDrawable(int position) {
        // The category drawable and the default both use the small size and white colour, so rows
        // with and without a category get icons of the same size.
        return (getItem(position).getCategory() != null) ? getItem(position).getCategory().getGroupDrawable(getContext(), ResourceUtils.Size.SMALL, ResourceUtils.Color.WHITE) :
                ResourceUtils.getDefaultDrawableResourceId(ResourceUtils.Size.SMALL, ResourceUtils.Color.WHITE, false);
    }

    @Override
    protected String getBottomDetail(int position) {
        Tag tag = getItem(position).getFirstTag();
        // Null when there is no tag, which selects the single-detail row type.
        return (tag == null) ? null : tag.getText();
    }

    @Override
    protected int getBottomDetailDrawable(int position) {
        return R.drawable.tag_small;
    }
}
