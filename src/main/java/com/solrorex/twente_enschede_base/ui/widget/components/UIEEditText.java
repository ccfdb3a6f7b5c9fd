/*
 * A custom-font text field with one added way to flag bad input: the entry is cleared and the
 * message is shown as a red hint.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;

import com.solrorex.stan.ui.widget.CustomFontEditText;
import com.solrorex.twente_enschede_base.R;

public class UIEEditText extends CustomFontEditText {

	public UIEEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public UIEEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UIEEditText(Context context, String fontPath, boolean shouldCapitalize, boolean shouldLowercase) {
		super(context, fontPath, shouldCapitalize, shouldLowercase);
	}

	public void setInvalidInput( final String message ) {
		// A hint only shows while the field is empty, so the text is cleared first to make the
		// message visible.
		setText(null);
		setHint(message);
		setHintTextColor(getResources().getColor(R.color.red));
	}
}
