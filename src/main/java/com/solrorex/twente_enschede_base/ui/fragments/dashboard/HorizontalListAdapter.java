/*
 * Base adapter for horizontally scrolling rows: it keeps the items in its own list and, for each
 * position, asks subclass hooks for title, subtitle, two detail lines, icons, colours, sizes and
 * an image URL, then builds a HorizontalListItem from them. getItemViewType calls getBottomDetail,
 * so every hook must work for any valid position, and whether the bottom detail is empty or null
 * decides which of the two row layouts is used. Items change only through add and clear, and each
 * of these notifies observers.
 */
package com.solrorex.twente_enschede_base.ui.fragments.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.ui.widget.HorizontalListItem;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.util.ArrayList;

public abstract class HorizontalListAdapter<T> extends BaseAdapter {
    private Context mContext;
    private ArrayList<T> mItems;
    /**
     * Lazily loaded from resources; 0 marks it as not yet loaded.
     */
    private float mTopDetailTextSize;

    public HorizontalListAdapter(Context context) {
        mContext = context;

        mItems = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it does not stay with an item when items are cleared and
        // re-added in another order.
        return position;
    }

    /* Two view types: with only a top detail, or with a top and a bottom detail */
    private static final int SINGLEDETAIL = 0;
    private static final int DOUBLEDETAIL = 1;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Null and empty strings both count as no bottom detail; for example, a tag text of ""
        // still gives SINGLEDETAIL.
        boolean hasBottomDetail = !StringUtils.isEmptyOrNull(getBottomDetail(position));
        return (!hasBottomDetail) ? SINGLEDETAIL : DOUBLEDETAIL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is constructed on every call, sized from the subclass's dp dimensions and
        // told whether it has a bottom line.
        HorizontalListItem hli = new HorizontalListItem(mContext, getItemViewType(position) == DOUBLEDETAIL, getImageWidthDp(), getImageHeightDp());

        hli.setTitle(getTitle(position));
        hli.setTitleTextColor(getTitleTextColor(position));
        hli.setTitleTextSize(getTitleTextSize());

        hli.setSubtitle(getSubtitle(position));
        hli.setSubtitleTextColor(getSubtitleTextColor(position));
        hli.setSubtitleTextSize(getSubtitleTextSize());

        hli.setTopDetail(getTopDetail(position));
        hli.setTopDetailDrawable(getTopDetailDrawable(position));
        hli.setTopDetailTextSize(getTopDetailTextSize(position));

        hli.setBottomDetail(getBottomDetail(position));
        hli.setBottomDetailDrawable(getBottomDetailDrawable(position));

        // The application context must be a TwenteEnschedeApplication, or this cast throws; its
        // setting decides whether the image corners are cut.
        hli.setImageUrl(getPictureUrl(getItem(position)), ((TwenteEnschedeApplication) getContext().getApplicationContext()).shouldCutCorners());

        // Called once, after every setter above has run.
        hli.notifyContentsChanged();

        return hli;
    }

    protected Context getContext() {
        return mContext;
    }

    public void add(T item) {
        mItems.add(item);
        // Observers are notified for each added item, so adding ten items fires ten notifications.
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }


    /* URL of the image to be loaded */
    protected abstract String getPictureUrl(T object);

    /* Main title and subtitle of the horizontal list item */
    protected abstract String getTitle(int position);
    protected abstract int getTitleTextColor(int position);
    protected abstract float getTitleTextSize();

    protected abstract String getSubtitle(int position);
    protected abstract int getSubtitleTextColor(int position);
    protected abstract float getSubtitleTextSize();

    /* Detail: top line */
    protected abstract String getTopDetail(int position);
    protected abstract int getTopDetailDrawable(int position);
    protected float getTopDetailTextSize(int position) {
        if (mTopDetailTextSize == 0) {
            mTopDetailTextSize = getContext().getResources().getDimension(R.dimen.textsize_small);
        }
        return mTopDetailTextSize;
    }

    /* Detail: bottom line */
    protected abstract String getBottomDetail(int position);
    protected abstract int getBottomDetailDrawable(int position);

    /* Width and height of the image in dp */
    protected abstract int getImageWidthDp();
    protected abstract int getImageHeightDp();
}
