/*
 * A side menu row with text and a left icon but no selected look; callers set its content after
 * construction.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;

/**
 * Menu row that reuses the left menu row layout; text (unless given to the constructor) and icon
 * are set afterwards through the setters.
 */
public class UIERightSlidingMenuRow extends LinearLayout {
    private UIETextView mTextView;

    public UIERightSlidingMenuRow( Context context ) {
        super(context);
        init();
    }

    public UIERightSlidingMenuRow( Context context, int textResId ) {
        super(context);
        init();
        // init has to run first, since it is what finds the text view this line uses.
        mTextView.setText(textResId);
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_leftslidingmenu_row, this);

        mTextView = (UIETextView) findViewById(R.id.view_leftslidingmenu_row_tv);
        // Sets the gap between icon and text, the same spacing the left menu rows use.
        mTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.spacing_small));
    }

    public void setText( String text ) {
        mTextView.setText(text);
    }

    /**
     * Passing 0 removes the icon, as 0 means no drawable in this call.
     */
    public void setImage( int resId ) {
        mTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setImage( Drawable drawable ) {
        // Fills the same slot from a drawable object; null removes the icon.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
