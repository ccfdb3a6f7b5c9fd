package com.solrorex.stan.ui.widget;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solrorex.stan.R;
import com.solrorex.stan.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Font and case handling shared by the CustomFont views.
 */
final class CustomFonts {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private CustomFonts() {
    }

    /**
     * Sets the typeface from a font file in the assets. Without a file name, or when the file
     * cannot be loaded, the view keeps its default typeface.
     */
    static void setTypeface(TextView view, String fontFile) {
        if (fontFile == null) {
            return;
        }
        Typeface typeface = TYPEFACES.get(fontFile);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontFile);
            } catch (RuntimeException e) {
                Logger.log(view.getContext(), e);
                return;
            }
            TYPEFACES.put(fontFile, typeface);
        }
        view.setTypeface(typeface);
    }

    static String applyCase(String text, boolean capitalize, boolean lowercase) {
        if (capitalize) {
            return text.toUpperCase(Locale.getDefault());
        }
        return lowercase ? text.toLowerCase(Locale.getDefault()) : text;
    }

    /**
     * For the views without setText(String): sets the font and applies the case flags once to the
     * text from the layout (the text attr, or else android:text).
     */
    static void init(TextView view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        setTypeface(view, a.getString(R.styleable.CustomFontTextView_font));
        boolean capitalize = a.getBoolean(R.styleable.CustomFontTextView_capitalize, false);
        boolean lowercase = a.getBoolean(R.styleable.CustomFontTextView_lowercase, false);
        String text = a.getString(R.styleable.CustomFontTextView_text);
        a.recycle();

        if (text == null && (capitalize || lowercase) && view.getText().length() > 0) {
            text = view.getText().toString();
        }
        if (text != null) {
            view.setText(applyCase(text, capitalize, lowercase));
        }
    }
}
