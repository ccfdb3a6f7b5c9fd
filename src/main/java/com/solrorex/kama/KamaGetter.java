/*
 * Configures a KamaRequest with the GET method; the map passed to setUrlData is stored through
 * setData and encoded into the query string when the request runs.
 */
package com.solrorex.kama;

import android.content.Context;

import java.util.Map;

/**
 * GET request; the url data goes in the query string.
 */
public class KamaGetter<T> extends KamaRequest<T> {

    public KamaGetter(Class<T> clazz, Context context, String apiKey) {
        super(clazz, "GET", context, apiKey);
    }

    public void setUrlData(Map<String, Object> urlData) {
        setData(urlData);
    }
}
