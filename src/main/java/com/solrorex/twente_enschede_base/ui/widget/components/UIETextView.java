/*
 * A text view from the shared custom-font base that adjusts the case of String text before showing
 * it. Upper case applies only when both this view and the application ask for capitalization.
 * Otherwise the view's lowercase setting is checked.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;

import com.solrorex.stan.ui.widget.CustomFontTextView;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;

import java.util.Locale;

public class UIETextView extends CustomFontTextView{

    public UIETextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UIETextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIETextView(Context context, String file, boolean isProperty, boolean lowercase) {
        super(context, file, isProperty, lowercase);
    }

    @Override
    public void setText(String text) {
        if (text == null) {
            super.setText(null);
        } else {
            //Capitalize the text if the application wants to.
            if (shouldCapitalize() && ((TwenteEnschedeApplication) getContext().getApplicationContext()).shouldCapitalize()) {
                // Case mapping uses the device's default locale.
                super.setText(text.toUpperCase(Locale.getDefault()));
            } else if (shouldLowercase()) {
                super.setText(text.toLowerCase(Locale.getDefault()));
            } else {
                // The cast selects the CharSequence overload, so the text is shown unchanged and
                // this String method is not entered again.
                setText((CharSequence) text);
            }
        }
    }

}
