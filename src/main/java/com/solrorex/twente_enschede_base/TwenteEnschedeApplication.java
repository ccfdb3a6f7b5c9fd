/*
 * Abstract Application whose subclasses supply per-app settings: the API base URL and key, boolean
 * display flags, map zoom levels and default location, and list layout choices. UpdateDataService
 * casts the running application to this type to read the base URL and key.
 */
package com.solrorex.twente_enschede_base;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.solrorex.twente_enschede_base.api.objects.Event;

public abstract class TwenteEnschedeApplication extends Application {
	public abstract String getApiKey();

	public abstract String getBaseUrl();

	public abstract boolean shouldCutCorners();

	public abstract boolean shouldCapitalize();

	public abstract int getDefaultZoom();
	
	public abstract int getSingleDefaultZoom();

	public abstract LatLng getDefaultLocation();

	public abstract boolean showLocations();

	public abstract int getNumberOfLargeItemsInObjectsList(int relativeScreenHeight);

	public abstract String getSmallListItemSubSubtitle(Event e);
}
