package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps Android API v2's SupportMapFragment. The map renderer is not rebuilt:
 * the fragment shows an empty view, and each view it creates comes with a new, empty GoogleMap that
 * keeps markers and camera.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap();
        return new FrameLayout(getActivity());
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
