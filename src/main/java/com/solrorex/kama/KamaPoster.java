/*
 * Configures a KamaRequest with the POST method; the map from setPostData becomes the form-encoded
 * body, while api_key, when the auth type sends it, still goes in the query string.
 */
package com.solrorex.kama;

import android.content.Context;

import java.util.Map;

/**
 * POST request; the post data goes form-encoded in the body.
 */
public class KamaPoster<T> extends KamaRequest<T> {

    /**
     * For requests whose response is not used: execute returns null.
     */
    public KamaPoster(Context context, String apiKey) {
        this(null, context, apiKey);
    }

    public KamaPoster(Class<T> clazz, Context context, String apiKey) {
        super(clazz, "POST", context, apiKey);
    }

    public void setPostData(Map<String, Object> postData) {
        setData(postData);
    }
}
