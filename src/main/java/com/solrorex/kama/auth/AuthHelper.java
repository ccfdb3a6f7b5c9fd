/*
 * Gets a user token by posting credentials to an auth URL, and keeps it through Authorization,
 * where KamaRequest reads it for OAUTH2 and OAUTHANDKEY requests. Both login methods build a post
 * map and share requestToken. The logged-in state is only whether a token is stored, and logging
 * out clears it locally.
 */
package com.solrorex.kama.auth;

import android.content.Context;

import com.solrorex.kama.KamaPoster;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.utils.KamaParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the user in and out. The token is kept by Authorization.
 */
public class AuthHelper {

    private AuthHelper() {
    }

    /**
     * Wrong credentials give an UnauthorizedKamaException (HTTP 401).
     */
    public static void authenticate(Context context, String authUrl, String apiKey, String email, String password) throws KamaException {
        Map<String, Object> postData = new HashMap<>();
        postData.put("email", email);
        postData.put("password", password);
        requestToken(context, authUrl, apiKey, postData);
    }

    public static void authenticateFacebook(Context context, String authUrl, String apiKey, String fbAccessToken) throws KamaException {
        Map<String, Object> postData = new HashMap<>();
        postData.put("facebook_token", fbAccessToken);
        requestToken(context, authUrl, apiKey, postData);
    }

    /**
     * Always uses APIKEY, since no token exists yet. The string under "access_token" is stored as
     * the token. A failed request throws before setAuthToken runs, so any earlier token stays
     * stored.
     */
    private static void requestToken(Context context, String authUrl, String apiKey, Map<String, Object> postData) throws KamaException {
        KamaPoster<String> kamaPoster = new KamaPoster<>(String.class, context, apiKey);
        kamaPoster.setUrl(authUrl);
        kamaPoster.setJsonTitle("access_token");
        kamaPoster.setAuthType(KamaParam.AuthenticationType.APIKEY);
        kamaPoster.setPostData(postData);
        Authorization.setAuthToken(context, kamaPoster.execute());
    }

    public static boolean isAuthenticated(Context context) {
        return Authorization.getAuthToken(context) != null;
    }

    /**
     * Local only: forgets the token, no request is made.
     */
    public static void logOut(Context context) {
        Authorization.setAuthToken(context, null);
    }
}
