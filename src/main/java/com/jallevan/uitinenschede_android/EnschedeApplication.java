/*
 * Configures the Enschede app on top of the shared base application. At startup it starts crash
 * reporting, sets logging to non-debug, initialises analytics and records the installed version
 * name there. The other overrides answer the base class's settings queries with fixed values: the
 * API key and base URL from UieKamaParam, the default map center and zoom levels, and list row
 * contents.
 */
package com.jallevan.uitinenschede_android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Location;

public class EnschedeApplication extends TwenteEnschedeApplication {

    private static final LatLng ENSCHEDE = new LatLng(52.2232, 6.886000);

    @Override
    public void onCreate() {
        super.onCreate();

        Crashlytics.start(this);

        //Set the default options for Logger and Analytics:
        Logger.setIsDebug(false);
        Analytics.init(this, false);

        //Set the App version, use the -1 if undefined...
        String version = "-1";
        // If the package manager cannot find this app's own package, the version stays at the "-1"
        // fallback, so analytics still receives a value.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // pass.
        }
        Analytics.setAppVersion(this, version);
    }

    @Override
    public String getApiKey() {
        return UieKamaParam.APIKEY;
    }

    @Override
    public String getBaseUrl() {
        return UieKamaParam.getBaseUrl(this);
    }

    @Override
    public boolean shouldCapitalize() {
        return true;
    }

    @Override
    public boolean shouldCutCorners() {
        return true;
    }

    @Override
    public boolean showLocations() {
        return false;
    }

    @Override
    public LatLng getDefaultLocation() {
        return ENSCHEDE;
    }

    @Override
    public int getDefaultZoom() {
        return 12;
    }

    @Override
    public int getSingleDefaultZoom() {
        return 15;
    }

    @Override
    public String getSmallListItemSubSubtitle(Event event) {
        // The event's location name becomes the third line of a small list item, or null when the
        // event has no location.
        Location location = event.getLocation();
        if (location != null) {
            return location.getName();
        }
        return null;
    }

    @Override
    public int getNumberOfLargeItemsInObjectsList(int defaultNumber) {
        // Ignores the default count passed in and always answers zero.
        return 0;
    }
}
