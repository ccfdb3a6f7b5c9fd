package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class name: TabBar
 *
 * @usage TabBar tb = (TabBar)findViewById(R.id.tabbar); Tab t = new Tab(this); t.setText("blah") tb.addTab(t) tb.setSelectedTab(0);
 *        otherwise know positions and dynamically call tb.setSelectedTab(2) etc;
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

    private Context context;
    private List<Tab> tabs;
    private Tab selectedTab;
    private OnTabSelectedListener onTabSelectedListener;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        tabs = new ArrayList<Tab>();
    }

    /**
     * The first tab added is selected without notifying the listener. Every later tab gets a
     * divider view added before it. Tabs share the width equally through weight 1 each.
     */
    public void addTab(Tab tab) {
        boolean firstTab = tabs.size() == 0 ? true : false;

        // Adding tabs dynamically, spread them over width.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tab.setLayoutParams(buttonParams);

        // Add to the private list
        tabs.add(tab);

        // Check for first tab to be dynamically set to selcted
        if (firstTab) {
            tab.setTabSelected(true);
            selectedTab = tab;
        }
        // Add divider tab unless it's the first one
        else {
            // divider
            View view = new View(this.context);
            // Divider is 1 px wide with 11 px top and bottom margins, in raw pixels.
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 11, 0, 11);
            view.setLayoutParams(params);
            view.setBackgroundColor(context.getResources().getColor(R.color.tabbar_divider));
            this.addView(view);
        }

        // To let us know when one's clicked.
        tab.setOnClickListener(this);

        this.addView(tab);
    }

    /**
     * Dividers are removed too. selectedTab still points at the removed tab until another is
     * selected.
     */
    public void removeAllTabs() {
        tabs.clear();
        this.removeAllViews();
    }

    // Supply selected tab
    public void setSelectedTab(int index) {
        // index counts tabs only, not dividers. An index out of range throws
        // IndexOutOfBoundsException.
        setSelectedTab(tabs.get(index));
    }

    // Selects the given tab and notifies the listener of its position.
    public void setSelectedTab(Tab tab) {
        // Remove previous
        if (selectedTab != null) {
            selectedTab.setTabSelected(false);
        }
        // Set new
        selectedTab = tab;
        selectedTab.setTabSelected(true);

        if (onTabSelectedListener != null) {
            // The reported position is the index in tabs, not the child index. Dividers are
            // children too, so the third tab is child 4 but is reported as 2.
            for (int index = 0; index < tabs.size(); index++) {
                if (tabs.get(index).equals(selectedTab)) {
                    onTabSelectedListener.onTabSelected(index);
                }
            }
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only tabs register this class as click listener, so the cast holds.
        Tab tab = (Tab) v;
        setSelectedTab(tab);
    }
}
