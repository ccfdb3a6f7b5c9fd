/*
 * Lists locally stored deals that match a search query as small rows with image, title, location
 * and next validity text, and forwards a tapped deal to the host activity. The shared list
 * fragment calls requestObjects with the query, DealHelper answers through onDealsRetrieved, and
 * setObjects hands the result back for display. Tag refinement is switched off: the refine button
 * is hidden, checked tags are ignored and no tag request is made.
 */
package com.solrorex.twente_enschede_base.ui.fragments.deals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.DealHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsListFragment;
import com.solrorex.twente_enschede_base.ui.widget.SmallListItemView;

import java.util.List;

public class DealsListFragment extends AbstractObjectsListFragment<Deal> implements DealHelper.OnDealsRetrievedListener {

    /**
     * Taken from the host activity in onAttach; the activity must implement
     * IViewDealOnClickListener, or the cast throws.
     */
    private IViewDealOnClickListener mViewDealOnClickListener;

    @Override
    public String getAnalyticsName() {
        // Returns null; list views are reported by the event sent in onActivityCreated.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Analytics.sendEvent(getActivity(), "Deal", "List", null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mViewDealOnClickListener = (IViewDealOnClickListener) activity;
    }

    @Override
    protected boolean showSearchField() {
        return true;
    }

    @Override
    protected boolean showRefineButton() {
        return false;
    }

    @Override
    protected AsyncTask<?> requestObjects(String query, List<Tag> checkedTags) {
        // checkedTags is not passed on; only the query filters the local deals.
        return DealHelper.asyncRequestSortedLocalDeals(getActivity(), query, null, this);
    }

    @Override
    protected AsyncTask<?> requestObjectsTags(List<Deal> objects) {
        // Returns null rather than a task, since deals have no tag lookup here.
        return null;
    }

    @Override
    public void onDealsRetrieved(List<Deal> deals) {
        setObjects(deals);
    }

    @Override
    protected View getSmallItem(Deal deal) {
        SmallListItemView smallListItemView = new SmallListItemView(getActivity());
        smallListItemView.setImageUrl(deal.getImgUrl(), false);
        smallListItemView.setTitle(deal.getTitle());
        String subtitle = null;
        // Deals without a location get a null subtitle.
        if (deal.getLocation() != null) {
            subtitle = deal.getLocation().getName();
        }
        smallListItemView.setSubtitle(subtitle);
        smallListItemView.setSubSubtitle(deal.getReadableNextOccurenceValidString(getActivity()));
        return smallListItemView;
    }

    @Override
    protected String getNoItemsAvailableString() {
        return getString(R.string.fragment_dealslist_noitems);
    }

    @Override
    protected void onObjectClicked(Deal deal) {
        mViewDealOnClickListener.onDealClicked(deal);
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_deals_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }
}
