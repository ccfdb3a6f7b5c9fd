/*
 * Lacks the real Marker's setters and remove().
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's Marker. The map renderer is not rebuilt: a marker only
 * keeps its position and title. Markers compare by identity, as the app uses them as map keys.
 */
public class Marker {

    private final LatLng mPosition;
    private final String mTitle;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
