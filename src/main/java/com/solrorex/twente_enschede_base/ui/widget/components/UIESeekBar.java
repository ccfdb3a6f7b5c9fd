/*
 * Draws a 1 to 10 score slider on top of the platform SeekBar. It draws a balloon bitmap that
 * follows the thumb, the current score inside that balloon, and the labels 1 and 10 at the two
 * ends. Internal progress runs from 0 to 90 in steps of 10. getScore and setScore convert between
 * that progress and the score. Pixel sizes, paints and the bitmap are static fields shared by
 * every instance. Each constructor recomputes them.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.solrorex.stan.utils.PixelUtils;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.utils.FontHelper;

@SuppressWarnings("ALL")
public class UIESeekBar extends SeekBar {

    private static final int VERTICALBALLOONOFFSETDP = 15;
    private static final int MINHORIZONTALOFFSETDP = 25;
    private static final int MAXHORIZONTALOFFSETDP = 40;
    private static final int MINMAXVERTICALOFFSETDP = 20;
    private static final int TEXTSIZEDP = 20;
    private static final int HORIZONTALPADDINGDP = 20;
    private static final int TOPPADDINGDP = 35;
    /**
     * Pixel values of the dp constants above. They are static, so the last constructed instance's
     * values apply to all instances.
     */
    private static int verticalBalloonOffsetPx, minHorizontalOffsetPx, maxHorizontalOffsetPx, topPaddingPx, paddingPx, minMaxVerticalOffsetPx;

    private static final int MIN_SCORE = 1;
    private static final int MAX_SCORE = 10;
    /**
     * Progress range. Each score step is 10 progress units, so 0..90 covers scores 1..10.
     */
    private static final int MAX = 90;

    private static Paint whiteTextPaint, darkTextPaint, drawablePaint;
    private static Bitmap balloon;

    public UIESeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        paddingPx = PixelUtils.dpToPx(getContext(), HORIZONTALPADDINGDP);
        topPaddingPx = PixelUtils.dpToPx(getContext(), TOPPADDINGDP);

        verticalBalloonOffsetPx = PixelUtils.dpToPx(getContext(), VERTICALBALLOONOFFSETDP);
        minHorizontalOffsetPx = PixelUtils.dpToPx(getContext(), MINHORIZONTALOFFSETDP);
        maxHorizontalOffsetPx = PixelUtils.dpToPx(getContext(), MAXHORIZONTALOFFSETDP);
        minMaxVerticalOffsetPx = PixelUtils.dpToPx(getContext(), MINMAXVERTICALOFFSETDP);

        drawablePaint = new Paint();
        whiteTextPaint = new Paint();
        whiteTextPaint.setTypeface(FontHelper.getFont(getContext(), true));
        whiteTextPaint.setColor(getResources().getColor(R.color.white));
        whiteTextPaint.setTextSize(PixelUtils.dpToPx(getContext(), TEXTSIZEDP));
        darkTextPaint = new Paint();
        darkTextPaint.setTypeface(FontHelper.getFont(getContext(), true));
        darkTextPaint.setColor(getResources().getColor(R.color.text_dark));
        darkTextPaint.setTextSize(PixelUtils.dpToPx(getContext(), TEXTSIZEDP));

        balloon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slider_balloon);

        // Top padding leaves room inside the view for the drawn extras. The bottom padding is
        // zero.
        setPadding(paddingPx, topPaddingPx, paddingPx, 0);
        setMax(MAX);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        drawBalloon(canvas);
        drawScore(canvas);
        drawMinAndMax(canvas);

        super.onDraw(canvas);
    }

    private void drawBalloon(Canvas canvas){
        int progress = getProgress();
        int max = getMax();
        int width = getWidth() - paddingPx;
        int x = calculateX(progress, max, width);
        // Places the balloon's bottom edge verticalBalloonOffsetPx above the view's bottom.
        int y = getHeight() - verticalBalloonOffsetPx - balloon.getHeight();

        canvas.drawBitmap(balloon, x, y, drawablePaint);
    }

    private void drawScore(Canvas canvas){
        int progress = getProgress();
        int max = getMax();
        int width = getWidth() - paddingPx;
        // Moves the text right by 1/2.5 of the balloon width so it sits inside the balloon. Its
        // baseline is 1/2.4 of the balloon height above the balloon's bottom.
        int x = (int)(calculateX(progress, max, width) + balloon.getWidth() / 2.5);
        int y = (int)(getHeight() - verticalBalloonOffsetPx - balloon.getHeight() / 2.4);

        canvas.drawText(String.valueOf(getScore()), x, y, whiteTextPaint);
    }

    private void drawMinAndMax(Canvas canvas){
        canvas.drawText(String.valueOf(MIN_SCORE), minHorizontalOffsetPx, getHeight() - minMaxVerticalOffsetPx, darkTextPaint);
        canvas.drawText(String.valueOf(MAX_SCORE), getWidth() - maxHorizontalOffsetPx, getHeight() - minMaxVerticalOffsetPx, darkTextPaint);
    }

    /**
     * Subtracts paddingPx a second time from the width the callers have already reduced, then
     * divides by max + 1 steps. For example, with a view width of 400, paddingPx 40 and progress
     * 45: (400-40-40)/91*45 ≈ 158.2, truncated to 158.
     */
    private static int calculateX(double progress, double max, double width) {
        return (int) ((width - paddingPx) / (max + 1) * progress);
    }

    /**
     * Integer division maps progress ranges to scores. For example, 0-9 gives 1, 45 gives 5, and
     * 90 gives 10.
     */
    public int getScore() {
        return (getProgress() / 10 + 1);
    }

    /**
     * Inverse of getScore. For example, score 7 sets progress 60.
     */
    public void setScore(int score){
        int progress = score - 1;
        setProgress(progress*10);
    }

    @Override
    synchronized public int getMax() {
        return MAX;
    }
}
