/*
 * Expandable title view that lists deals as clickable rows in its content area. setDeals or
 * setDeal hides the whole view when there is nothing to show. Otherwise it inflates one row per
 * deal and appends it to the holder, with light dividers between rows. Each row passes its deal to
 * any ValidDayView inside it. Clicks report the row's deal to the listener that is registered at
 * click time.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.ui.widget.ValidDayView;

import java.util.Collection;
import java.util.Iterator;

public class DealDetailsExpandableTitleView extends AbstractExpandableTitleView {

    private IViewDealOnClickListener mViewDealClickedListener;


    public DealDetailsExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createContentView(ViewGroup parent) {

        // Inflated against this view for layout params but not attached. The base class places it.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_deals, this, false);
    }


    public void setDeals(Collection<Deal> deals){
        // Hidden for null or empty input. An empty collection then runs the loop zero times.
        setVisibility(deals != null && !deals.isEmpty() ?
                View.VISIBLE : View.GONE);

        if (deals == null) {
            return;
        }

        // Rows are appended after any existing children, so each call adds to what earlier calls
        // added.
        ViewGroup rowHolder = (ViewGroup) getContentHolder().findViewById(R.id.view_expandabletitlecontent_deals_holder);

        Iterator<Deal> dealIterator = deals.iterator();
        while (dealIterator.hasNext()) {
            Deal deal = dealIterator.next();

            addDealRow(rowHolder, deal);

            // A divider goes only between rows. For example, 3 deals give row, divider, row,
            // divider, row.
            if (dealIterator.hasNext()) {
                LayoutInflater.from(getContext()).inflate(R.layout.view_divider_light, rowHolder);
            }
        }
    }

    /**
     * Adds a single row with no divider, after any rows already in the holder.
     */
    public void setDeal(Deal deal){
        setVisibility((deal == null) ?
                View.GONE : View.VISIBLE);

        if (deal == null) {
            return;
        }

        ViewGroup rowHolder = (ViewGroup) getContentHolder().findViewById(R.id.view_expandabletitlecontent_deals_holder);

        addDealRow(rowHolder, deal);

    }

    private void addDealRow(ViewGroup rowHolder, Deal deal) {

        // Uses rowHolder only for layout params. The row is added at the end, once it is filled.
        View dealRow = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_deals_row, rowHolder, false);

        dealRow.setOnClickListener(new DealOnClickListener(deal));

        TextView titleTV = (TextView) dealRow.findViewById(R.id.view_expandabletitlecontent_price_titletv);
        titleTV.setText(deal.getTitle());

        TextView taglineTV = (TextView) dealRow.findViewById(R.id.view_expandabletitlecontent_deals_row_taglinetv);
        taglineTV.setText(deal.getTagLine());

        TextView validTV = (TextView) dealRow.findViewById(R.id.view_expandabletitlecontent_price_validtv);
        validTV.setText(getResources().getString(R.string.view_expandabletitle_price_valid, deal.getReadableValidString(getContext())));

        setDeal(dealRow, deal);


        rowHolder.addView(dealRow);
    }

    /**
     * Depth-first walk that gives the deal to every ValidDayView in the row. A ValidDayView's own
     * children are not searched.
     */
    private void setDeal(View view, Deal deal) {
        if (view instanceof ValidDayView) {
            ValidDayView validDayView = (ValidDayView) view;

            validDayView.setDeal(deal);

        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {
                final View child = vg.getChildAt(i);

                setDeal(child, deal);
            }
        }
    }


    private class DealOnClickListener implements OnClickListener {

        private Deal mDeal;

        private DealOnClickListener(Deal deal) {
            mDeal = deal;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it may be set before or after rows are built.
            // If none is set, the click is ignored.
            if(mViewDealClickedListener != null){
                mViewDealClickedListener.onDealClicked(mDeal);
            }
        }
    }

    public void setOnDealClickedListener(IViewDealOnClickListener onDealClickedListener) {
        mViewDealClickedListener = onDealClickedListener;
    }
}
