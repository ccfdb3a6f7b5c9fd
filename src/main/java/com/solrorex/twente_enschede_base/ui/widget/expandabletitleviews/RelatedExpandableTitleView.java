/*
 * Shows links from one event to its parent (head) event and to its previous event, each as a row
 * that can be tapped. setEvent decides which rows and the divider between them are visible, and
 * attaches click listeners. The listeners read the stored event when tapped, load the linked event
 * by id through EventHelper, and pass it to the listener given to setViewEventOnClickListener.
 * That listener is used without a null check, so it has to be set before a row can be tapped.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;

import java.sql.SQLException;

public class RelatedExpandableTitleView extends AbstractExpandableTitleView {

    private IViewEventOnClickListener mViewEventOnClickListener;
    /**
     * Event whose links are shown. The click listeners read its ids at tap time, so a later
     * setEvent changes what a tap loads even when the listeners were created earlier.
     */
    private Event mEvent;

    public RelatedExpandableTitleView(Context context) {
        super(context);
    }

    public RelatedExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelatedExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_related, parent, false);
    }

    public void setEvent(Event event) {
        // A null event hides the whole view and leaves the rows as they were set for the previous
        // event.
        this.setVisibility(event == null ? View.GONE : View.VISIBLE);

        this.mEvent = event;
        if (this.mEvent == null) {
            return;
        }

        View viewHeadEvent = getContentView().findViewById(R.id.view_expandabletitlecontent_related_headevent);
        // Rows and divider hidden for an earlier event are shown again unless hidden below.
        getContentView().findViewById(R.id.view_expandabletitlecontent_related_divider).setVisibility(VISIBLE);
        // An id of 0 counts as no parent. The divider is then hidden, so it stays visible only
        // when both a parent and a previous event exist. For example, parentId 5 and previousId 0
        // show just the head row, without a divider.
        if (this.mEvent.getParentId() == 0) {
            viewHeadEvent.setVisibility(GONE);
            getContentView().findViewById(R.id.view_expandabletitlecontent_related_divider).setVisibility(GONE);
        } else {
            viewHeadEvent.setVisibility(VISIBLE);
            viewHeadEvent.setOnClickListener(new ViewHeadEventOnClickListener());
        }

        View viewPreviousEvent = getContentView().findViewById(R.id.view_expandabletitlecontent_related_previousevent);
        if (this.mEvent.getPreviousId() == 0) {
            viewPreviousEvent.setVisibility(GONE);
            getContentView().findViewById(R.id.view_expandabletitlecontent_related_divider).setVisibility(GONE);
        } else {
            viewPreviousEvent.setVisibility(VISIBLE);
            viewPreviousEvent.setOnClickListener(new ViewPreviousEventOnClickListener());
        }
    }

    public void setViewEventOnClickListener(IViewEventOnClickListener viewEventOnClickListener) {
        this.mViewEventOnClickListener = viewEventOnClickListener;
    }

    private class ViewHeadEventOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The event is looked up only when the row is tapped. On SQLException the error is
                // logged and the listener isn't called.
                Event headEvent = EventHelper.getEventForId(getContext(), RelatedExpandableTitleView.this.mEvent.getParentId());
                RelatedExpandableTitleView.this.mViewEventOnClickListener.onViewEventClicked(headEvent);
            } catch (SQLException e) {
                Logger.log(getContext(), e);
            }
        }
    }

    private class ViewPreviousEventOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Works like the head row, but uses the previous-event id.
                Event previousEvent = EventHelper.getEventForId(getContext(), RelatedExpandableTitleView.this.mEvent
                        .getPreviousId());
                RelatedExpandableTitleView.this.mViewEventOnClickListener.onViewEventClicked(previousEvent);
            } catch (SQLException e) {
                Logger.log(getContext(), e);
            }
        }
    }
}
