/*
 * Exposes the app-specific MAPS_RECEIVE permission name as a constant string for code to
 * reference.
 */
package com.jallevan.uitinenschede_android;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.jallevan.uitinenschede_android.permission.MAPS_RECEIVE";
    }
}
