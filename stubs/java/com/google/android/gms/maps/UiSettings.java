package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps Android API v2's UiSettings. The map renderer is not rebuilt, so there
 * are no controls to show or hide.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
