/*
 * Holds the enum that KamaRequest reads to choose between the api key and a bearer token.
 */
package com.solrorex.kama.utils;

/**
 * Parameters of Kama requests.
 */
public class KamaParam {

    /**
     * APIKEY sends only the api key, OAUTH2 only the user token, OAUTHANDKEY both.
     */
    public enum AuthenticationType {
        APIKEY, OAUTH2, OAUTHANDKEY
    }
}
