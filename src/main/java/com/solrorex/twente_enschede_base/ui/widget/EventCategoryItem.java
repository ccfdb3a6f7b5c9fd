/*
 * Compound view that inflates a layout holding one title text view into itself. The title comes
 * from the text attribute of the EventCategoryItem styleable when built from XML, or from setTitle
 * in code.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

public class EventCategoryItem extends LinearLayout {

    UIETextView titleTV;

    public EventCategoryItem(Context context) {
        super(context);
        init(null);
    }

    public EventCategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as root attaches the inflated views as children of this layout, which the
        // findViewById call below relies on.
        inflater.inflate(R.layout.view_event_category_item, this);

        titleTV = (UIETextView)findViewById(R.id.view_event_category_titletv);

        // The code-only constructor passes null, so no attributes are read and the title keeps
        // whatever the layout defines until setTitle is called.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EventCategoryItem);
            setTitle(a.getString(R.styleable.EventCategoryItem_text));
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

}
