/*
 * Plots a group's locations as map markers that share the group's marker icon, and opens a
 * location through the hosting activity when its marker is double-clicked. The group and the
 * activity listener are read in onAttach, and the starting camera position and zoom come from the
 * application object. convertToMapObjects keeps the location list it is given in mLocations, and
 * onMarkerDoubleClicked searches that list by id. A double-click therefore resolves only against
 * the locations from the most recent conversion.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.utils.GroupIconHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationsMapFragment extends AbstractMapFragment<Location> {

    /**
     * Callers must store the group under this key, which differs from the list fragment's "group"
     * key.
     */
    public static final String EXTRA_GROUP = "com.solrorex.twente_enschede_base.Group";

    private Group mGroup;
    /**
     * The last list passed to convertToMapObjects; marker ids are looked up here.
     */
    private List<Location> mLocations;
    private IViewLocationOnClickListener mViewLocationOnClickListener;

    public LocationsMapFragment() {
        // Requires empty constructor
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;

        // Unlike the list fragment, the group is read in onAttach, and it must be a Serializable
        // Group.
        mGroup = (Group) getArguments().getSerializable(EXTRA_GROUP);
    }

    public Group getGroup() {
        return mGroup;
    }

    @Override
    protected LatLng getInitialPosition() {
        // The application must be a TwenteEnschedeApplication, or this cast throws
        // ClassCastException.
        return ((TwenteEnschedeApplication) getActivity().getApplication()).getDefaultLocation();
    }

    @Override
    protected int getInitialZoom() {
        return ((TwenteEnschedeApplication) getActivity().getApplication()).getDefaultZoom();
    }

    @Override
    protected List<MapObject> convertToMapObjects(List<Location> objects) {
        mLocations = objects;
        // One marker drawable is looked up per call and reused for every location of the group.
        int categoryMarkerDrawable = GroupIconHelper.getGroupMarkerDrawable(getActivity(), mGroup);
        List<MapObject> result = new ArrayList<MapObject>();
        for (Location location : mLocations) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            // The location id becomes the marker id that onMarkerDoubleClicked later matches.
            result.add(new MapObject(location.getId(), position, location.getName(), categoryMarkerDrawable));
        }
        return result;
    }

    @Override
    protected void onMarkerDoubleClicked(int id) {
        // The loop does not stop at the first match, so every location with the id is passed on;
        // an id with no match does nothing.
        for (Location location : mLocations) {
            if (location.getId() == id) {
                mViewLocationOnClickListener.onViewLocationClicked(location);
            }
        }
    }
}
