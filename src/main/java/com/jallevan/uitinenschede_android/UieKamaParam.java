/*
 * Supplies the API key, chosen once at class load, and the API base URL read from the apiurl
 * string resource.
 */
package com.jallevan.uitinenschede_android;

import android.content.Context;

public class UieKamaParam {

    private static final String LIVEKEY = "YOUR_LIVE_API_KEY";
    private static final String DEBUGKEY = "YOUR_DEBUG_API_KEY";

    public static final String APIKEY;

    static {
        APIKEY = LIVEKEY;
    }

    private static String sBaseUrl;

    public static String getBaseUrl(Context context) {
        // Resolved from the first context given, then cached for all later calls.
        if (sBaseUrl == null) {
            sBaseUrl = context.getString(R.string.apiurl);
        }
        return sBaseUrl;
    }
}
