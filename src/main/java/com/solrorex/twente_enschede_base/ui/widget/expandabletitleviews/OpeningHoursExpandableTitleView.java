/*
 * Lists opening times in an expandable section, one row per group of days that share the same
 * hours. setOpeningHours picks the hours for the current week, or the default hours when none
 * apply. It turns them into opening days, merges those into groups and adds one row per group.
 * Each call rebuilds the rows from scratch.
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
import com.solrorex.twente_enschede_base.api.objects.MergedOpeningDays;
import com.solrorex.twente_enschede_base.api.objects.OpeningDay;
import com.solrorex.twente_enschede_base.api.objects.OpeningHours;
import com.solrorex.twente_enschede_base.api.objects.helpers.OpeningHoursHelper;

import java.util.Collection;
import java.util.List;

public class OpeningHoursExpandableTitleView extends AbstractExpandableTitleView {

    public OpeningHoursExpandableTitleView(Context context) {
        super(context);
    }

    public OpeningHoursExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpeningHoursExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_openinghours, parent, false);
    }

    public void setOpeningHours(Collection<OpeningHours> openingHours) {
        // For any non-null collection this first setting is overridden just below, and whether the
        // view stays shown then depends on the filtered list.
        setVisibility(openingHours == null || openingHours.isEmpty() ? GONE : VISIBLE);

        if (openingHours != null) {
            setVisibility(VISIBLE);

            final ViewGroup rowHolder = (ViewGroup) findViewById(R.id.view_expandabletitlecontent_openinghours_holder);
            // Rows of an earlier call are replaced, not added to.
            rowHolder.removeAllViews();

            // Prefer this week's opening hours, fall back to the default ones
            List<OpeningHours> filteredOpeningHours = OpeningHoursHelper.filterOpeningHoursForCurrentWeek(openingHours);
            if (filteredOpeningHours.isEmpty()) {
                filteredOpeningHours = OpeningHoursHelper.filterDefaultOpeningHours(openingHours);
            }

            // When neither filter leaves anything, the view is hidden and the rows stay cleared.
            if (filteredOpeningHours.isEmpty()) {
                setVisibility(GONE);
            } else {
                List<OpeningDay> openingDays = OpeningHoursHelper.buildOpeningDays(filteredOpeningHours);
                List<MergedOpeningDays> mergedOpeningDays = OpeningHoursHelper.buildMergedOpeningDays(openingDays);

                for (MergedOpeningDays mergedOpeningDay : mergedOpeningDays) {
                    addOpeningDaysRow(rowHolder, mergedOpeningDay);
                }
            }
        }
    }

    /**
     * The row texts come from the merged group, which formats its day range and times with the
     * context. The row is inflated without a parent, so addView gives it the holder's default
     * layout params.
     */
    private void addOpeningDaysRow(ViewGroup rowHolder, MergedOpeningDays mergedOpeningDays) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(R.layout.view_expandabletitlecontent_openinghours_row, null);

        TextView daysTV = (TextView) row.findViewById(R.id.view_expandabletitlecontent_openinghours_row_daystv);
        TextView timesTV = (TextView) row.findViewById(R.id.view_expandabletitlecontent_openinghours_row_timestv);

        daysTV.setText(mergedOpeningDays.getDaysString(getContext()));
        timesTV.setText(mergedOpeningDays.getTimesString(getContext()));

        rowHolder.addView(row);
    }
}
