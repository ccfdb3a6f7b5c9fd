/*
 * A text view that holds one calendar day, shown as its short weekday name above its day of the
 * month, with a background that marks selection.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;

import com.solrorex.twente_enschede_base.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UIEEventCalenderTextView extends UIETextView {
    /**
     * Shared by all instances; for example, a Monday the 7th prints as the short day name, a line
     * break, then 7.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("EE\nd");

    private DateTime day;

    public UIEEventCalenderTextView( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public void setDay( DateTime day ) {
        this.day = day;
        setText(dateTimeFormatter.print(day));
    }

    @Override
    public void setSelected( boolean selected ) {
        // The superclass is not called, so the view's own selected state stays as it was; only the
        // background shows the choice.
        if( selected ) {
            setBackgroundResource(R.drawable.bg_eventcalendarday_selected);
        } else {
            setBackgroundDrawable(null);
        }
    }

    public DateTime getDay() {
        return day;
    }
}
