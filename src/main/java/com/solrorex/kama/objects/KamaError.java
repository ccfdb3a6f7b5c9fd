/*
 * Holds the code and the optional message that KamaRequest.createException reads from the meta
 * node of an error response and attaches to the exception it throws.
 */
package com.solrorex.kama.objects;

/**
 * Error reported by the server: meta.code (or else the HTTP status) and meta.message.
 */
public class KamaError {

    private final int mStatusCode;

    private final String mMessage;

    public KamaError(int statusCode, String message) {
        this.mStatusCode = statusCode;
        this.mMessage = message;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Null when the server sent no message.
     */
    public String getMessage() {
        return mMessage;
    }
}
