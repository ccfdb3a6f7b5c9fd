/*
 * Lays out every adapter item at once in a scrolling grid of two-cell rows rather than recycling
 * views. dataSetChanged rebuilds all rows from the adapter given to setAdapter; getView records
 * each view's hashCode against its position and pads the inner side of each cell. Taps reach a
 * GestureDetector through dispatchTouchEvent, which hit-tests every cell in screen coordinates and
 * reports the matching position to the AdapterView.OnItemClickListener. Nothing is shown until
 * dataSetChanged is first called.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.solrorex.twente_enschede_base.R;

public class TableListView extends ScrollView {

    /**
     * Cells per row; row breaks, which side gets padding and the weight share all derive from it.
     */
    private static final int   COLUMN_COUNT = 2;
    private              float mHorizontalSpacing;
    private              float mVerticalSpacing;

    private ListAdapter mAdapter;
    private GestureDetector     mGesture;
    /**
     * Maps a cell view's hashCode to its adapter position; filled in getView and read on a tap.
     */
    private SparseIntArray      mPositions;
    private LinearLayout        mContentHolder;
    private boolean             mMatchParentWidth;
    private boolean             mShareWidth;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private class TableListViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Walks rows, then cells, and stops at the first cell holding the tap; returning true
            // consumes the tap even when no listener is set.
            for (int rowInt = 0; rowInt < mContentHolder.getChildCount(); rowInt++) {
                final ViewGroup rowView = (ViewGroup) mContentHolder.getChildAt(rowInt);
                for (int columnInt = 0; columnInt < rowView.getChildCount(); columnInt++) {
                    final View child = rowView.getChildAt(columnInt);
                    if (isEventWithinView(e, child)) {
                        if (mOnItemClickListener != null) {
                            // SparseIntArray.get returns 0 for a key that was never stored.
                            final Integer position = mPositions.get(child.hashCode());
                            // The listener receives null as the AdapterView, so it cannot rely on
                            // its parent argument.
                            mOnItemClickListener.onItemClick(null, child, position, mAdapter.getItemId(position));
                        }

                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isEventWithinView(MotionEvent e, View child) {
            final Rect viewRect = new Rect();

            final int[] childPosition = new int[2];
            // The view location and getRawX/getRawY are both screen coordinates, so the current
            // scroll offset is already included.
            child.getLocationOnScreen(childPosition);
            final int left = childPosition[0];
            final int right = left + child.getWidth();

            final int top = childPosition[1];
            final int bottom = top + child.getHeight();

            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }
    }

    public TableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // This TableLayout is the single child that holds all rows, since a ScrollView takes only
        // one direct child, added below.
        mContentHolder = new TableLayout(getContext());
        mContentHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final TableListViewOnGestureListener onGesture = new TableListViewOnGestureListener();
        mGesture = new GestureDetector(getContext(), onGesture);

        // Styleable indices: 1 is the horizontal spacing, 0 the vertical spacing
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TableListView);
        mHorizontalSpacing = typedArray.getDimension(R.styleable.TableListView_horizontalSpacing, 0);
        mVerticalSpacing = typedArray.getDimension(R.styleable.TableListView_verticalSpacing, 0);
        typedArray.recycle();

        addView(mContentHolder);

        mPositions = new SparseIntArray();

        mMatchParentWidth = false;
        mShareWidth = false;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Any call turns match-parent mode on; the argument only decides whether cells also get weight
     * 1/2 against the row's weightSum of 1.
     */
    public void setMatchParentWidth(boolean shareWidth) {
        mMatchParentWidth = true;
        mShareWidth = shareWidth;
    }

    public void dataSetChanged() {
        showViews();
    }

    private void showViews() {
        // Old rows are dropped first, so repeated calls do not duplicate items; entries already in
        // mPositions are kept.
        mContentHolder.removeAllViews();
        if (mAdapter != null) {
            LinearLayout currentRow = createNewRow();

            if (mMatchParentWidth) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                currentRow.setLayoutParams(params);
            }
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = getView(i, null, null);
                view.setClickable(true);
                if (mMatchParentWidth) {
                    view.getLayoutParams();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (mShareWidth) {
                        params.weight = 1f / COLUMN_COUNT;
                    }
                    view.setLayoutParams(params);
                }
                currentRow.addView(view);
                // Closes a row after every second cell. With 5 items, rows close after i = 1 and i
                // = 3 and item 4 stays in an open row added after the loop; with 4 items no new
                // row is made after i = 3 because it is the last index.
                if (i % COLUMN_COUNT == COLUMN_COUNT - 1) {
                    mContentHolder.addView(currentRow);
                    currentRow = null;

                    if (i < mAdapter.getCount() - 1) {
                        currentRow = createNewRow();
                    }
                }
            }
            // An unfinished last row gets a blank filler cell in match-parent mode so it has two
            // cells like a full row, and it loses its bottom spacing. With zero items the first
            // row stays empty and is still added.
            if (currentRow != null) {
                if (mMatchParentWidth) {
                    View view = new View(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (mShareWidth) {
                        params.weight = 1f / COLUMN_COUNT;
                    }
                    view.setLayoutParams(params);
                    currentRow.addView(view);
                }
                currentRow.setPadding(0, 0, 0, 0);

                mContentHolder.addView(currentRow);
            }
        }
    }

    private View getView(int position, View convertView, ViewGroup parent) {
        final View view = mAdapter.getView(position, convertView, parent);

        mPositions.put(view.hashCode(), position);

        // Even positions form the left column and get right padding, odd ones get left padding;
        // with a spacing of 16 px each side gets 8 px, a 16 px gap in all. Any padding set by the
        // adapter's view is replaced.
        if (position % COLUMN_COUNT == 0) {
            view.setPadding(0, 0, ((int) mHorizontalSpacing) / 2, 0);
        } else {
            view.setPadding(((int) mHorizontalSpacing) / 2, 0, 0, 0);
        }

        return view;
    }

    private LinearLayout createNewRow() {
        final LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // weightSum 1 lets two cells of weight 1/2 split a row evenly; the bottom padding spaces
        // rows vertically.
        ll.setWeightSum(1);
        ll.setPadding(0, 0, 0, (int) mVerticalSpacing);

        return ll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch runs first so child views still get their touches; every event is then
        // also fed to the gesture detector, which needs the whole stream to confirm a single tap.
        boolean handled = super.dispatchTouchEvent(ev);

        handled |= mGesture.onTouchEvent(ev);

        return handled;
    }

    public interface OnTableListItemClickListener {

        void onTableListItemClick(int position);
    }

}
