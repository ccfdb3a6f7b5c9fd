/*
 * Keeps one authorization token under a fixed key in the default shared preferences, so it
 * survives app restarts.
 */
package com.solrorex.kama.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores the authorization token in the default shared preferences.
 */
public class Authorization {

    private static final String PREF_AUTH_TOKEN = "kama_auth_token";

    private Authorization() {
    }

    /**
     * Get the authorization token.
     */
    public static String getAuthToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns null when no token has been stored yet.
        return sharedPreferences.getString(PREF_AUTH_TOKEN, null);
    }

    /**
     * Set the authorization token.
     */
    public static void setAuthToken(Context context, String authToken) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit() writes before returning, so a following getAuthToken sees the new value; a null
        // token removes the entry.
        editor.putString(PREF_AUTH_TOKEN, authToken).commit();
    }
}
