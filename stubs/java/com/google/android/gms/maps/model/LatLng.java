package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's LatLng. The map renderer is not rebuilt.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Values are stored without the real LatLng's clamping and wrapping.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
