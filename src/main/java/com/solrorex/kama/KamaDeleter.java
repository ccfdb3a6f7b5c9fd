/*
 * Configures a KamaRequest with the DELETE method; the map given to setDeleteData is stored as the
 * request data, and KamaRequest appends it to the URL query together with api_key when the auth
 * type sends one.
 */
package com.solrorex.kama;

import android.content.Context;

import java.util.Map;

/**
 * DELETE request; the delete data goes in the query string.
 */
public class KamaDeleter<T> extends KamaRequest<T> {

    /**
     * For requests whose response is not used: execute returns null.
     */
    public KamaDeleter(Context context, String apiKey) {
        this(null, context, apiKey);
    }

    public KamaDeleter(Class<T> clazz, Context context, String apiKey) {
        super(clazz, "DELETE", context, apiKey);
    }

    public void setDeleteData(Map<String, Object> deleteData) {
        setData(deleteData);
    }
}
