/*
 * Shows a single location as one marker on a map, centered on its coordinates at the application's
 * default single-item zoom. onAttach reads the location from the arguments and gives it to the
 * base map class as both the only object and the active one. The host activity must implement the
 * location click listener, and a double tap on the marker opens that location.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.utils.GroupIconHelper;

import java.util.Arrays;
import java.util.List;

public class LocationMapFragment extends AbstractMapFragment<Location> {

  public static final String EXTRA_LOCATION = "location";

  private IViewLocationOnClickListener mViewLocationOnClickListener;

  private Location mLocation;

  @Override
  public String getAnalyticsName() {
    return "Location on map";
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;

    mLocation = (Location) getArguments().get(EXTRA_LOCATION);
    setActiveMapObjectId(mLocation.getId());
    // The marker id set here equals the active id above, so the base map treats this marker as the
    // active one.
    setObjects(Arrays.asList(mLocation));
  }

  @Override
  protected LatLng getInitialPosition() {
    return new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
  }

  @Override
  protected int getInitialZoom() {
    TwenteEnschedeApplication application = (TwenteEnschedeApplication) getActivity().getApplication();
    return application.getSingleDefaultZoom();
  }

  @Override
  protected List<MapObject> convertToMapObjects(List<Location> objects) {
    int categoryMarkerDrawable = GroupIconHelper.getGroupMarkerDrawable(
      getActivity(), mLocation.getCategory()
    );
    return Arrays.asList(new MapObject(mLocation.getId(), getInitialPosition(), mLocation.getName(), categoryMarkerDrawable));
  }

  @Override
  protected void onMarkerDoubleClicked(int id) {
    // There is only one, so just open this location
    mViewLocationOnClickListener.onViewLocationClicked(mLocation);
  }

}
