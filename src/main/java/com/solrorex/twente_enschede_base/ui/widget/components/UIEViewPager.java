/*
 * A ViewPager that stops intercepting touches while the current page's index is on a disabled
 * list, so swiping away from that page is not captured by the pager.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class UIEViewPager extends ViewPager {

    /**
     * Page indices that have been disabled. They are only ever added, never removed, and
     * duplicates are harmless.
     */
    private List<Integer> disabledPages;

        public UIEViewPager(Context context, AttributeSet attr){
            super(context, attr);
            disabledPages = new ArrayList<Integer>();
        }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            if (disabledPages.contains(getCurrentItem())){
                // Returning false leaves the gesture to the page's children instead of starting a
                // page swipe.
                return false;
            } else {
                return super.onInterceptTouchEvent(motionEvent);
            }
    }

    public void setScrollDisabledForTabIndex(int index){
            disabledPages.add(index);
    }

}
