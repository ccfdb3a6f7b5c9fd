/*
 * Restyles the Facebook SDK LoginButton with the app's resources. Every constructor calls init
 * after the superclass has built the button, so these settings replace the button's own
 * background, text color, text size, padding, icon and font.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.widget.LoginButton;
import com.solrorex.stan.utils.PixelUtils;
import com.solrorex.twente_enschede_base.R;

@SuppressWarnings("deprecation")
public class FBLoginButton extends LoginButton {

    public FBLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public FBLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FBLoginButton(Context context) {
        super(context);

        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        setBackgroundResource(R.drawable.fb_selector);
        setTextColor(getResources().getColor(R.color.white));
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_small));
        setPadding(PixelUtils.dpToPx(getContext(), 8), 0, 0, 0);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_medium_white, 0, 0, 0);
        setCompoundDrawablePadding(0);

        // The font's asset path is read from a string resource, which must name a file present in
        // the app's assets.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.font_normal));
        setTypeface(tf);
    }
}
