/*
 * Reads a font and two case flags either from XML or from the code constructor, and sends text
 * through setText(String), which applies CustomFonts.applyCase before passing the result to
 * TextView. Only text given as a String goes through the flags; setText with any other
 * CharSequence is TextView's own method and is left unchanged.
 */
package com.solrorex.stan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solrorex.stan.R;

/**
 * TextView with a font from the assets and optional upper or lower case for setText(String).
 */
public class CustomFontTextView extends TextView {

    private boolean mCapitalize;

    private boolean mLowercase;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The flags are stored before any text is set, so every later setText(String) call applies
     * them.
     */
    public CustomFontTextView(Context context, String fontFile, boolean capitalize, boolean lowercase) {
        super(context);
        this.mCapitalize = capitalize;
        this.mLowercase = lowercase;
        CustomFonts.setTypeface(this, fontFile);
    }

    /**
     * The text from the layout (the text attr, or else android:text when a case flag is set) goes
     * through setText(String).
     */
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        CustomFonts.setTypeface(this, a.getString(R.styleable.CustomFontTextView_font));
        mCapitalize = a.getBoolean(R.styleable.CustomFontTextView_capitalize, false);
        mLowercase = a.getBoolean(R.styleable.CustomFontTextView_lowercase, false);
        String text = a.getString(R.styleable.CustomFontTextView_text);
        a.recycle();

        // Example: android:text="Hello" with capitalize set and no text attribute: the text
        // TextView already holds goes through setText(String) again so the flag applies. With no
        // flag set, it is left as it is.
        if (text == null && (mCapitalize || mLowercase) && getText().length() > 0) {
            text = getText().toString();
        }
        if (text != null) {
            setText(text);
        }
    }

    /**
     * Applies the case flags; capitalize wins over lowercase. Null clears the text.
     */
    public void setText(String text) {
        // The cast selects TextView.setText(CharSequence); without it, the call would resolve to
        // this String overload and call itself forever.
        setText((CharSequence) (text == null ? null : CustomFonts.applyCase(text, mCapitalize, mLowercase)));
    }

    public boolean shouldCapitalize() {
        return mCapitalize;
    }

    public boolean shouldLowercase() {
        return mLowercase;
    }
}
