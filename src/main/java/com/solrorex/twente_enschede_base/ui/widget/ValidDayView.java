/*
 * Shows one weekday label chosen by the day XML attribute, and colours its background by whether a
 * Deal is valid on that day.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.DayUtils;

import junit.framework.Assert;

public class ValidDayView extends FrameLayout {

	private UIETextView mDayTV;
	private int mDay;

	public ValidDayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_validday, this);

		mDayTV = (UIETextView) findViewById(R.id.view_validday_daytv);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidDayView);
		// A missing attribute gives 0, which fails the range check below; the label text is set
		// before that check runs.
		mDay = a.getInt(R.styleable.ValidDayView_day, 0);
		a.recycle();

		setDayText();

		// junit's Assert throws an AssertionFailedError when the day is outside 1 to 7, so
		// construction fails for a bad attribute.
		Assert.assertTrue("Provide a day for this ValidDayView ranging from 1 - 7", mDay > 0 && mDay <= 7);
	}

	private void setDayText() {
		mDayTV.setText(DayUtils.getDayString(getContext(), mDay));
	}

	/**
	 * pDeal must not be null; isValid is asked about the same day number the label shows.
	 */
	public void setDeal(Deal pDeal) {
		if (pDeal.isValid(mDay)) {
			setBackgroundColor(getResources().getColor(R.color.validdayview_bgenabled));
		} else {
			setBackgroundColor(getResources().getColor(R.color.validdayview_bgdisabled));
		}
	}
}
