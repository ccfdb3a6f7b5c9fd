/*
 * A side menu row that shows text with a left icon and switches icon and text colour between a
 * normal look and a selected look. Each constructor stores both icon resource ids before calling
 * init, because init ends by applying the unselected look, which reads them.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;

public class UIELeftSlidingMenuRow extends LinearLayout {
    private int mDrawableResId;
    private int mSelectedDrawableResId;
    private UIETextView mTextView;

    public UIELeftSlidingMenuRow( Context context, String text, int drawableResId, int selectedDrawableResId ) {
        super(context);

        mDrawableResId = drawableResId;
        mSelectedDrawableResId = selectedDrawableResId;

        init(text);
    }

    public UIELeftSlidingMenuRow( Context context, int textResId, int drawableResId, int selectedDrawableResId ) {
        super(context);

        mDrawableResId = drawableResId;
        mSelectedDrawableResId = selectedDrawableResId;

        // Resolves the string resource once; the row keeps only the resulting text.
        init(context.getString(textResId));
    }

    private void init( String text ) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_leftslidingmenu_row, this);

        mTextView = (UIETextView) findViewById(R.id.view_leftslidingmenu_row_tv);
        mTextView.setText(text);
        // Sets the gap between the left icon and the text.
        mTextView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.spacing_small));
        setRowSelected(false);
    }

    /**
     * Selected uses the second icon and the text_colored colour; unselected uses the first icon
     * and white. Only the left drawable slot is filled; passing 0 leaves the other slots without a
     * drawable.
     */
    public void setRowSelected( boolean selected ) {
        if( selected ) {
            mTextView.setCompoundDrawablesWithIntrinsicBounds(mSelectedDrawableResId, 0, 0, 0);
            mTextView.setTextColor(getResources().getColor(R.color.text_colored));
        } else {
            mTextView.setCompoundDrawablesWithIntrinsicBounds(mDrawableResId, 0, 0, 0);
            mTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
