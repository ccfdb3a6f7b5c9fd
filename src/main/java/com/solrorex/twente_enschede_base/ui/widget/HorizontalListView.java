/*
 * Lays out every adapter view in one row and scrolls the row horizontally. An adapter change, from
 * the DataSetObserver or from setAdapter, sets mDataChanged and requests a layout. The next
 * onMeasure or onLayout then rebuilds all children, measures them side by side and places them
 * left to right. Touch events reach the children first and then a GestureDetector, whose listener
 * drags, flings and taps. Every scroll goes through the overridden scrollTo, which keeps scrollX
 * between 0 and getMaxScrollX; this includes drags, fling steps and the clamp after layout.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Shows all views of its adapter side by side and scrolls them horizontally by dragging or
 * flinging. Views are not recycled: every adapter change rebuilds them all at the next layout. A
 * tap on a view calls performItemClick, so the OnItemClickListener gets that view's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by the observer and by setAdapter, and cleared only by addAdapterViews. While it is
     * true, the next onMeasure or onLayout rebuilds every child before measuring.
     */
    private boolean mDataChanged;
    /**
     * Drives flings: onFling starts it, computeScroll reads it on each frame, and onDown and
     * setAdapter stop it.
     */
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * setAdapter registers it only on the current adapter. onInvalidated is handled like
     * onChanged, so both lead to a full rebuild at the next layout.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private class HorizontalListViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling.
            mScroller.forceFinished(true);
            // Returning true claims the down event, so dispatchTouchEvent reports it handled and
            // the rest of the gesture keeps arriving here.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps a vertically scrolling parent from taking over a horizontal drag.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the old minus the new finger position, so a drag to the left gives a
            // positive value and raises scrollX. The row never scrolls vertically.
            scrollTo(getScrollX() + (int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling has a negative velocityX and must raise
            // scrollX. The fling is bounded to 0..getMaxScrollX, and invalidate starts the
            // computeScroll loop.
            mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
            invalidate();
            return true;
        }

        /**
         * Finds the child under the tap. Child positions are in content coordinates, so the scroll
         * offset is added to the touch position.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX() + getScrollX();
            int y = (int) e.getY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    // The child index equals the adapter position, because addAdapterViews adds
                    // one child per position in order.
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            // A tap between children or on the padding reports nothing.
            return false;
        }
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new HorizontalListViewOnGestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }

        // Stops any fling of the old content and returns to the start. Clamping to 0 does not
        // depend on the old children still present here.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is never a selected view.
        return null;
    }

    /**
     * Scrolls the view at the given position to the left edge, as far as the content allows.
     */
    @Override
    public void setSelection(int position) {
        // Relies on the child index being the adapter position. Positions outside the current
        // children are ignored, including every position before the first layout after an adapter
        // change.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
        }
    }

    /**
     * Rebuilds the children from the adapter.
     */
    private void addAdapterViews() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // convertView is null every time, so nothing is reused and each rebuild creates
                // getCount new views.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                // addViewInLayout with preventRequestLayout true adds the child without asking for
                // another layout pass while one is already running.
                addViewInLayout(child, -1, params, true);
            }
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            addAdapterViews();
        }

        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // The width starts from the horizontal padding and grows by each child's measured width;
        // the height is the tallest child plus vertical padding. For example, padding 8 and 8 with
        // children 100 and 150 wide gives 266, which resolveSize cuts to 200 under an AT_MOST 200
        // spec.
        int contentWidth = getPaddingLeft() + getPaddingRight();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Children take the width they want; the row is as wide as they are together.
            int childWidthSpec = params.width >= 0 ?
                    MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) :
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Height follows the usual rules for the parent's height spec minus vertical padding,
            // so MATCH_PARENT children fill the row's height.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);

            contentWidth += child.getMeasuredWidth();
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }

        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
                resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            addAdapterViews();
            // Data can change after the last measure. The new children are measured against the
            // size this view already has before they are placed.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            // Children are placed edge to edge with no gap, in adapter order, all at the top
            // padding.
            childLeft += child.getMeasuredWidth();
        }

        // Fewer or narrower views may leave the old scroll position past the end.
        scrollTo(getScrollX(), 0);
    }

    /**
     * Example: a last child ending at 400, right padding 8 and view width 300 give 108. Content
     * narrower than the view gives 0, so nothing scrolls.
     */
    private int getMaxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        int contentRight = getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        return Math.max(0, contentRight - getWidth());
    }

    /**
     * Keeps the scroll position between the first and the last view.
     */
    @Override
    public void scrollTo(int x, int y) {
        // With a maximum of 108, x = -20 becomes 0 and x = 500 becomes 108. y is passed on
        // unchanged.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), y);
    }

    @Override
    public void computeScroll() {
        // Returns true while the fling runs. Each draw moves to the scroller's current x and asks
        // for another frame, until the fling ends or is stopped.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    /**
     * Children get the event first, and the detector still sees every event, as in TableListView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);

        // Uses |= so the detector runs even when a child handled the event.
        handled |= mGesture.onTouchEvent(ev);

        return handled;
    }
}
