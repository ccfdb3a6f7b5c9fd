/*
 * A one-week strip of seven day views, Monday first, that marks one day as selected and reports
 * selections to an optional listener. setSelectedDate snaps any date to the Monday of its week,
 * relabels all seven days from there and highlights the matching one; a touch selects the day
 * under the finger. Construction shows the current week with today selected; no listener is set at
 * that point, so nothing is notified.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class UIECalendarWeekView extends LinearLayout {
    /**
     * Index 0 is Monday and index 6 is Sunday, matching the ISO day number minus one that
     * setSelectedDate uses.
     */
    private UIEEventCalenderTextView[] dayTVs = new UIEEventCalenderTextView[DateTimeConstants.DAYS_PER_WEEK];
    private OnDaySelectedListener mOnDaySelectedListener;

    public UIECalendarWeekView( Context context, AttributeSet attrs ) {
        super(context, attrs);

        init();
    }


    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_calendarweek, this);

        setupViews();

        setStartDate(DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY));
        setSelectedDate(DateTime.now(), true);
    }

    private void setupViews() {
        dayTVs[0] = (UIEEventCalenderTextView) findViewById(R.id.view_calendarweek_mondaytv);
        dayTVs[1] = (UIEEventCalenderTextView) findViewById(R.id.view_calendarweek_tuesdaytv);
        dayTVs[2] = (UIEEventCalenderTextView) findViewById(R.id.view_calendarweek_wednesdaytv);
        dayTVs[3] = (UIEEventCalenderTextView) findViewById(R.id.view_calendarweek_thursdaytv);
        dayTVs[4] = (UIEEventCalenderTextView) findViewById(R.id.view_calendarweek_fridaytv);
        dayTVs[5] = (UIEEventCalenderTextView) findViewById(R.id.view_calendarweek_saturdaytv);
        dayTVs[6] = (UIEEventCalenderTextView) findViewById(R.id.view_calendarweek_sundaytv);
    }

    public void setOnDaySelectedListener( OnDaySelectedListener onDaySelectedListener ) {
        mOnDaySelectedListener = onDaySelectedListener;
    }

    /**
     * Labels seven consecutive days from startDate; the caller must pass a Monday for the labels
     * to line up with the fixed Monday-to-Sunday slots.
     */
    public void setStartDate( DateTime startDate ) {
        for( int i = 0; i < dayTVs.length; i++ ) {
            dayTVs[i].setDay(startDate.plusDays(i));
        }
    }

    public void setSelectedDate( DateTime selectedDate, boolean notify ) {
        // ISO days run from 1 (Monday) to 7 (Sunday); a Wednesday gives 3 - 1 = 2, the third slot.
        int selectedDayOfWeek = selectedDate.getDayOfWeek() - 1;

        // Set start date accordingly, snap selectedDate to previous Monday
        DateTime weekStartDateTime = selectedDate.withMillisOfDay(0);
        // For a Wednesday this steps back twice; a Monday leaves the loop at once.
        while( weekStartDateTime.getDayOfWeek() != DateTimeConstants.MONDAY ) {
            weekStartDateTime = weekStartDateTime.minusDays(1);
        }

        setStartDate(weekStartDateTime);

        for( int i = 0; i < dayTVs.length; i++ ) {
            dayTVs[i].setSelected(i == selectedDayOfWeek);
        }

        if( mOnDaySelectedListener != null && notify ) {
            // The listener gets the date at midnight, the same form as the days the slots hold
            // after snapping.
            mOnDaySelectedListener.onDaySelected(selectedDate.withMillisOfDay(0));
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        float x = event.getX();
        float y = event.getY();

        // Only direct children of this layout that are day views are tested; any other child is
        // skipped.
        for( int i = 0; i < getChildCount(); i++ ) {
            View view = getChildAt(i);
            if( view instanceof UIEEventCalenderTextView == false ) {
                continue;
            }

            UIEEventCalenderTextView dayTV = (UIEEventCalenderTextView) view;

            // The bounds are strict, so a touch exactly on a shared edge selects neither
            // neighbour.
            boolean isWithinXBounds = view.getLeft() < x && x < view.getRight();
            boolean isWithinYBounds = view.getTop() < y && y < view.getBottom();

            if( isWithinXBounds && isWithinYBounds ) {
                dayTV.setSelected(true);
                // This runs for every touch event that lands in a day, moves included, so the
                // listener can be called several times during one gesture.
                notifyOnDaySelectedListener(dayTV.getDay());
            } else {
                dayTV.setSelected(false);
            }
        }

        return super.onTouchEvent(event);
    }

    private void notifyOnDaySelectedListener( DateTime selectedDate ) {
        if( mOnDaySelectedListener != null ) {
            mOnDaySelectedListener.onDaySelected(selectedDate);
        }
    }

    public interface OnDaySelectedListener {
        public void onDaySelected( DateTime selectedDate );
    }
}
