/*
 * Tab button for TabBar: inflates its own layout into this frame and shows or hides a selection
 * indicator view when asked.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

/**
 * Class name: Tab
 *
 * @usage i.e. Tab vip = new Tab(parentActivity); vip.setText("VIP");
 */
public class Tab extends FrameLayout {

    private Context context;
    private View selectedView;
    private UIETextView textView;

    public Tab(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Inflation must run before the findViewById calls below, which look up children created
        // from view_tab.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tab, this);

        textView = (UIETextView) findViewById(R.id.view_tab_tv);
        selectedView = findViewById(R.id.view_tab_selectedview);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int textResource){
        textView.setText(textResource);
    }

    /**
     * GONE rather than INVISIBLE, so an unselected tab keeps no space for the indicator.
     */
    public void setTabSelected(boolean selected) {
        if (selected) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.GONE);
        }
    }
}
