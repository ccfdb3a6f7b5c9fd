/*
 * Lists prices as label and value rows in an expandable section, with a divider between
 * consecutive rows. setPrices clears the content view and rebuilds it from the collection in
 * iteration order. A null or empty collection hides the view.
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
import com.solrorex.twente_enschede_base.api.objects.Price;

import java.util.Collection;
import java.util.Iterator;

public class PricesExpandableTitleView extends AbstractExpandableTitleView {

    public PricesExpandableTitleView(Context context) {
        super(context);
    }

    public PricesExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PricesExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_prices, parent, false);
    }

    public void setPrices(Collection<Price> priceList) {
        setVisibility(priceList == null || priceList.isEmpty() ? GONE : VISIBLE);

        // A null collection leaves earlier rows in place, only hidden. An empty collection still
        // reaches the clear below, which removes them.
        if (priceList == null) {
            return;
        }

        Iterator<Price> iterator = priceList.iterator();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup contentView = (ViewGroup) getContentView();
        // Rows and dividers of an earlier call are replaced, not added to.
        contentView.removeAllViews();

        while (iterator.hasNext()) {
            Price price = iterator.next();

            // The row is inflated against the parent only for layout params and is added
            // explicitly below, whereas the divider's inflate call attaches itself. For example,
            // three prices give five children: row, divider, row, divider, row.
            View priceRow = inflater.inflate(R.layout.view_expandabletitlecontent_prices_row, contentView, false);

            TextView labelTV = (TextView) priceRow.findViewById(R.id.view_expandabletitlecontent_prices_row_labeltv);
            labelTV.setText(price.getLabel());

            TextView valueTV = (TextView) priceRow.findViewById(R.id.view_expandabletitlecontent_prices_row_valuetv);
            valueTV.setText(price.getValueString());

            contentView.addView(priceRow);

            // Divider only between rows, not after the last one
            if (iterator.hasNext()) {
                inflater.inflate(R.layout.view_expandabletitlecontent_prices_divider, contentView);
            }
        }
    }
}
