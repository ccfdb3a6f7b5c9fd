/*
 * Supplies an event's image, title, location name, relative start time and first tag to a
 * horizontal dashboard row. Each value is read from the event at the given position, and the two
 * resolved text colours are cached in fields on first use.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;

public class EventsListAdapter extends DashboardHorizontalListAdapter<Event> {
    /**
     * Zero means not yet resolved; if the resource itself resolved to 0, it would simply be looked
     * up again on each call.
     */
    private int mTitleTextColor = 0;
    private int mSubtitleTextColor = 0;

    public EventsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getPictureUrl(Event object) {
        return object.getImgUrl();
    }

    @Override
    protected String getTitle(int position) {
        Event event = getItem(position);
        return event.getTitle();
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
        String result = "";

        Event event = getItem(position);
        Location location = event.getLocation();
        // Events without a location get an empty subtitle rather than null.
        if (location != null) {
            result = location.getName();
        }
        return result;
    }

    @Override
    protected int getSubtitleTextColor(int position) {
        if (mSubtitleTextColor == 0) {
            mSubtitleTextColor = getContext().getResources().getColor(R.color.text_light);
        }
        return mSubtitleTextColor;
    }

    @Override
    protected String getTopDetail(int position) {
        Event event = getItem(position);
        // Every period is stripped from the relative start text, so a value such as "Tue. 20:00"
        // is shown as "Tue 20:00".
        return event.getRelativeStartDayAndTime(getContext()).replace(".", "");
    }

    @Override
    protected int getTopDetailDrawable(int position) {
        return R.drawable.time_small;
    }

    @Override
    protected String getBottomDetail(int position) {
        Event event = getItem(position);
        Tag tag = event.getFirstTag();
        // Returns null, not an empty string, when the event has no tag; HorizontalListAdapter
        // treats null and empty alike as no bottom detail.
        return (tag == null) ? null : tag.getText();
    }

    @Override
    protected int getBottomDetailDrawable(int position) {
        return R.drawable.tag_small;
    }
}
