/*
 * An action bar that inflates its own layout, forwards click handling to its options and profile
 * views, and swaps in a one- or two-line title block depending on whether a subtitle is given.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.utils.StringUtils;

public class UIEActionBar extends LinearLayout {
    private View mOptionsView;
    private View mProfileView;

    public UIEActionBar( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_actionbar, this);

        mOptionsView = findViewById(R.id.view_actionbar_options);
        mProfileView = findViewById(R.id.view_actionbar_profile);
    }

    @Override
    public void setOnClickListener( OnClickListener l ) {
        // The bar itself gets no listener; the one listener goes to both child views, so it must
        // tell them apart by the view passed to onClick.
        mOptionsView.setOnClickListener(l);
        mProfileView.setOnClickListener(l);
    }

    public void setTitles( String title, String subtitle ) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View actionBarTitleView;

        // A null or empty subtitle picks the single-line layout, so no empty second line is shown.
        if( StringUtils.isEmptyOrNull(subtitle) ) {
            // Inflated without a parent; the block is attached to the title holder further down.
            actionBarTitleView = inflater.inflate(R.layout.view_actionbar_singletitle, null);
        } else {
            actionBarTitleView = inflater.inflate(R.layout.view_actionbar_doubletitle, null);

            UIETextView subtitleTV = (UIETextView) actionBarTitleView.findViewById(R.id.view_actionbar_subtitletv);
            subtitleTV.setText(subtitle);
        }

        UIETextView titleTV = (UIETextView) actionBarTitleView.findViewById(R.id.view_actionbar_titletv);
        titleTV.setText(title);

        ViewGroup titleHolder = (ViewGroup) findViewById(R.id.view_actionbar_titleholder);
        // Clearing first means repeated calls replace the title instead of stacking blocks.
        titleHolder.removeAllViews();
        titleHolder.addView(actionBarTitleView);
    }
}
