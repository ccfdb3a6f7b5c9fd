package com.solrorex.twente_enschede_base.ui.fragments.tour;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solrorex.twente_enschede_base.R;

/**
 * Bar showing how far the tour is: the left part, up to the progress fraction of the width, is
 * filled with the base colour.
 */
public class ProgressView extends View {

    private final Paint mBarPaint;
    private float mProgress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBarPaint = new Paint();
        mBarPaint.setColor(getResources().getColor(R.color.basecolor));
    }

    /**
     * A fraction from 0 (empty) to 1 (full).
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, getWidth() * mProgress, getHeight(), mBarPaint);
    }
}
