/*
 * Shows deals as markers on a map and sends a double-clicked marker's deal to the hosting
 * activity. Each deal that has a location becomes one marker, with an icon picked from its
 * location's category. The converted list is kept so that a marker id can later be matched back to
 * its deal, which means `convertToMapObjects` must run before a double-click can resolve.
 */
package com.solrorex.twente_enschede_base.ui.fragments.deals;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.utils.GroupIconHelper;

import java.util.ArrayList;
import java.util.List;

public class DealsMapFragment extends AbstractMapFragment<Deal> {

    private IViewDealOnClickListener mViewDealOnClickListener;
    private List<Deal> mDeals;

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement `IViewDealOnClickListener`, or this cast throws a
        // `ClassCastException` when the fragment attaches.
        mViewDealOnClickListener = (IViewDealOnClickListener) activity;
    }

    @Override
    protected LatLng getInitialPosition() {
        return ((TwenteEnschedeApplication) getActivity().getApplication()).getDefaultLocation();
    }

    @Override
    protected int getInitialZoom() {
        return ((TwenteEnschedeApplication) getActivity().getApplication()).getDefaultZoom();
    }

    @Override
    protected List<MapObject> convertToMapObjects(List<Deal> objects) {
        // The whole input list is kept, including deals with no location, because
        // `onMarkerDoubleClicked` searches it by id.
        mDeals = objects;

        List<MapObject> result = new ArrayList<MapObject>();

        for (Deal deal : mDeals) {
            // Deals with no location get no marker, so the result can be shorter than the input.
            if (deal.getLocation() != null) {
                Location location = deal.getLocation();
                int categoryMarkerDrawable;
                if (location.getCategory() != null) {
                    categoryMarkerDrawable = GroupIconHelper.getGroupMarkerDrawable(getActivity(), location.getCategory());
                } else {
                    // A location with no category falls back to the generic information marker.
                    categoryMarkerDrawable = R.drawable.marker_information;
                }

                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

                // The marker id is the deal id, and it is the value that `onMarkerDoubleClicked`
                // later receives.
                result.add(new MapObject(deal.getId(), position, deal.getTitle(), categoryMarkerDrawable));
            }
        }

        return result;
    }

    @Override
    protected void onMarkerDoubleClicked(int id) {
        // This is a linear search with no break, so if several deals share the id, the listener is
        // called once for each of them.
        for (Deal deal : mDeals) {
            if (deal.getId() == id) {
                mViewDealOnClickListener.onDealClicked(deal);
            }
        }
    }

}
