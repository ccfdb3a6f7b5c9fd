/*
 * Applies a font when the edit text is built: the two layout constructors pass their attributes to
 * CustomFonts.init, and the code constructor gives the font file to CustomFonts.setTypeface. The
 * code constructor calls the Context-only super constructor, so no XML attributes apply there.
 */
package com.solrorex.stan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with a font from the assets; see CustomFonts.init for the case flags.
 */
public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFonts.init(this, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFonts.init(this, attrs);
    }

    /**
     * The case flags only apply to text from a layout, so here they are not used.
     */
    public CustomFontEditText(Context context, String fontFile, boolean capitalize, boolean lowercase) {
        super(context);
        CustomFonts.setTypeface(this, fontFile);
    }
}
