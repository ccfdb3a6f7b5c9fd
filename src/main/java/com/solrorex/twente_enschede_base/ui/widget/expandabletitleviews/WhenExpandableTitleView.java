/*
 * Lists calendar rules as rows, each with a date-time line and an optional line of day rules,
 * separated by light dividers. createContentView keeps the holder, setCalendarRules rebuilds its
 * children, and addWhenRow inflates and fills one row per rule.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.CalendarRule;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Expandable title view that displays the CalendarRules.
 */
public class WhenExpandableTitleView extends AbstractExpandableTitleView {

    private ViewGroup mContentHolder;

    public WhenExpandableTitleView(Context context) {
        super(context);
    }

    public WhenExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhenExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_when, parent, false);
        this.mContentHolder = (ViewGroup) v.findViewById(R.id.view_expandabletitlecontent_when_holder);
        return v;
    }

    /**
     * Sets the given list of CalendarRules
     */
    public void setCalendarRules(Collection<CalendarRule> calendarRules) {
        setVisibility((calendarRules == null || calendarRules.isEmpty()) ? View.GONE : View.VISIBLE);

        // For a null or empty collection the view is hidden, and the holder keeps the rows from an
        // earlier call.
        if (calendarRules == null || calendarRules.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            // Rows and dividers added by an earlier call are removed before the new ones go in.
            this.mContentHolder.removeAllViews();
            Iterator<CalendarRule> iterator = calendarRules.iterator();
            while (iterator.hasNext()) {
                CalendarRule cal = iterator.next();
                addWhenRow(this.mContentHolder, cal);

                // Dividers go only between rows, so two rules give a row, a divider and a row.
                if (iterator.hasNext()) {
                    // With a non-null root and no attachToRoot argument, inflate adds the divider
                    // to the holder itself.
                    LayoutInflater.from(getContext()).inflate(R.layout.view_divider_light, this.mContentHolder);
                }
            }
        }
    }

    private void addWhenRow(ViewGroup whenHolder, CalendarRule cal) {
        // Inflated with attachToRoot false so the holder supplies the layout params; the addView
        // at the end attaches the row.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_when_row,
                whenHolder, false);

        TextView titleTV = (TextView) row.findViewById(R.id.view_expandabletitlecontent_when_row_titletv);
        TextView contentTV = (TextView) row.findViewById(R.id.view_expandabletitlecontent_when_row_contenttv);
        titleTV.setText(cal.getReadableDateTimeString(getContext()));

        String daysRule = cal.getReadableDayRulesString(getContext());
        // When the rule has no day-rules text (null or empty), the second line is hidden and only
        // the date-time line shows.
        if (StringUtils.isEmptyOrNull(daysRule)) {
            contentTV.setVisibility(View.GONE);
        } else {
            contentTV.setVisibility(View.VISIBLE);
            contentTV.setText(cal.getReadableDayRulesString(getContext()));
        }
        whenHolder.addView(row);
    }

}
