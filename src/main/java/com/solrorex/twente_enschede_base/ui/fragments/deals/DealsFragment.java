/*
 * Loads the deals for the deals screen and hands them to the shared objects fragment, which shows
 * them through a view pager with a list page and a map page. retrieveObjects chooses between an
 * API refresh and locally stored deals, and remembers the choice so that onDealsRetrieved can
 * record a completed refresh before passing the deals on.
 */
package com.solrorex.twente_enschede_base.ui.fragments.deals;

import android.support.v4.app.FragmentManager;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.helpers.DealHelper;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsListFragment;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;

import java.util.List;

public class DealsFragment extends AbstractObjectsFragment<Deal> implements DealHelper.OnDealsRetrievedListener {

    /**
     * Set by retrieveObjects and read in the callback; a second call before the first result
     * arrives replaces it.
     */
    private boolean mUpdatedData;

    @Override
    public String getAnalyticsName() {
        return "Deals";
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_deals_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected AbstractObjectsViewPagerAdapter getViewPagerAdapter() {
        return new DealsFragmentViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected void retrieveObjects() {
        mUpdatedData = ApiCallUtils.shouldUpdateDeals(getActivity());

        if (mUpdatedData) {
            DealHelper.asyncRequestSortedUpdatedDeals(getActivity(), getApiHelper(), this);
        } else {
            DealHelper.asyncRequestSortedLocalDeals(getActivity(), null, this);
        }
    }

    @Override
    public void onDealsRetrieved(List<Deal> deals) {
        if (mUpdatedData) {
            // The update is recorded only once deals arrive, so a refresh whose callback never
            // fires is not marked as done.
            ApiCallUtils.updatedDeals(getActivity());
        }
        onObjectsRetrieved(deals);
    }

    private class DealsFragmentViewPagerAdapter extends AbstractObjectsViewPagerAdapter {

        public DealsFragmentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected AbstractObjectsListFragment<Deal> getListFragment() {
            // Each call returns a new fragment instance.
            return new DealsListFragment();
        }

        @Override
        protected AbstractMapFragment<Deal> getMapFragment() {
            return new DealsMapFragment();
        }
    }
}
