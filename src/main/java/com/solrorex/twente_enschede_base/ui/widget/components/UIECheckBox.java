/*
 * A custom-font check box whose constructors each end by replacing the standard button with the
 * app's own checkbox drawable.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;

import com.solrorex.stan.ui.widget.CustomFontCheckBox;
import com.solrorex.twente_enschede_base.R;

public class UIECheckBox extends CustomFontCheckBox {

    public UIECheckBox( Context context, String fontPath, boolean shouldCapitalize, boolean shouldLowercase ) {
        super(context, fontPath, shouldCapitalize, shouldLowercase);
        init();
    }

    public UIECheckBox( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(attrs);
    }

    public UIECheckBox( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Used by the XML constructors; the attributes are not read, and the drawable is set the same
     * way as in the code-only path.
     */
    private void init( AttributeSet attrs ) {
        setButtonDrawable(R.drawable.checkbox);
    }

    private void init() {
        setButtonDrawable(R.drawable.checkbox);
    }
}
