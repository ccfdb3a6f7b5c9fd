/*
 * Lacks snippet, draggable and the other options of the real builder.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's MarkerOptions, a builder for a marker. The map
 * renderer is not rebuilt, so the icon and the anchor are ignored.
 */
public class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
