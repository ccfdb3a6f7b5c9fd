package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's BitmapDescriptor, a marker icon. The map renderer is
 * not rebuilt, so the icon is never drawn.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
