/*
 * Offers only the static start call, with an empty body that ignores its context.
 */
package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for Crashlytics (crash reporting). The reporting service is not rebuilt, so starting it
 * does nothing.
 */
public class Crashlytics {

    public static void start(Context context) {
    }
}
