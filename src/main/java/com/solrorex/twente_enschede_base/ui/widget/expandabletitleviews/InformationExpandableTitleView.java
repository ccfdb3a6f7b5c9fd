/*
 * Expandable title view whose content shows a URL. setUrl puts the text in place and makes the
 * whole view open that URL with an ACTION_VIEW intent when tapped. A null or blank URL hides the
 * view instead.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;

public class InformationExpandableTitleView extends AbstractExpandableTitleView {

    /**
     * Cached by createContentView. setUrl depends on it, so the content view must be created
     * first.
     */
    private TextView mUrlTV;

    public InformationExpandableTitleView(Context context) {
        super(context);
    }

    public InformationExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformationExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View createContentView(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_information, parent, false);

        mUrlTV = (TextView) v.findViewById(R.id.view_expandabletitlecontent_information_urltv);

        return v;
    }

    public void setUrl(final String url) {
        // Blank means empty after trimming whitespace. The view is hidden but is not made visible
        // again here for a later valid URL.
        if (url == null || url.trim().equals("")) {
            setVisibility(View.GONE);
        } else {
            mUrlTV.setText(url);

        }


        // The listener is installed even for a hidden, blank URL, and it replaces any listener set
        // before on this view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
