/*
 * Toggle button that only passes each constructor's arguments through to the shared custom-font
 * toggle button base, with no behaviour of its own.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;

import com.solrorex.stan.ui.widget.CustomFontToggleButton;

/**
 * A toggle button class.
 */
public class UIEToggleButton extends CustomFontToggleButton {

    public UIEToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UIEToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIEToggleButton(Context context, String file, boolean isProperty, boolean lowercase) {
        super(context, file, isProperty, lowercase);
    }
}
