/*
 * Shows the locations for one tag on a map that opens at the application's default position and
 * zoom. convertToMapObjects turns each location into a marker object with its id, coordinates,
 * name and a category icon. It also keeps the list so that onMarkerDoubleClicked can map a marker
 * id back to its location and send it to the host activity.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.utils.GroupIconHelper;

import java.util.ArrayList;
import java.util.List;

public class TagLocationsMapFragment extends AbstractMapFragment<Location> {
	
	private Tag mTag;
	private List<Location> mLocations;	

	private IViewLocationOnClickListener mViewLocationOnClickListener;
	
	@Override
	public String getAnalyticsName() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;
	}
	
	public void setTag(Tag tag) {
		mTag = tag;
	}
	
	public Tag getTagObj() {
		return mTag;
	}

	@Override
	protected LatLng getInitialPosition() {
		// The activity's Application must be a TwenteEnschedeApplication, or this cast fails; the
		// same holds for getInitialZoom.
		return ((TwenteEnschedeApplication) getActivity().getApplication()).getDefaultLocation();
	}

	@Override
	protected int getInitialZoom() {
		return ((TwenteEnschedeApplication) getActivity().getApplication()).getDefaultZoom();
	}
	
	@Override
	protected List<MapObject> convertToMapObjects(
			List<Location> objects) {
		// The list is kept because onMarkerDoubleClicked searches it; until this method runs,
		// mLocations is null.
		mLocations = objects;
		
		List<MapObject> mapObjects = new ArrayList<MapObject>();
		for (Location location : mLocations) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			mapObjects.add(new MapObject(location.getId(), latLng, location.getName(), 
					GroupIconHelper.getGroupMarkerDrawable(getActivity(), location.getCategory())));
		}
		
		return mapObjects;
	}

	@Override
	protected void onMarkerDoubleClicked(int id) {
		// Scans the list by id and reports every location with that id, so duplicate ids cause
		// several callbacks and an unknown id causes none.
		for (Location location : mLocations) {
			if (location.getId() == id) {
				mViewLocationOnClickListener.onViewLocationClicked(location);
			}
		}
	}
}
