/*
 * Adds an HTTP status code to KamaException; each constructor stores the code given, and
 * subclasses fix it, such as 404 for NotFoundKamaException. Constructors without a KamaError
 * argument leave getKamaError returning null.
 */
package com.solrorex.kama.exceptions.status;

import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.objects.KamaError;

/**
 * Default server response. Use subclass for the appropriate status codes.
 */
public class HttpResponseKamaException extends KamaException {

    private final int mStatusCode;

    public HttpResponseKamaException(Exception cause, int statusCode) {
        super(cause);

        this.mStatusCode = statusCode;
    }

    public HttpResponseKamaException(String message, int statusCode) {
        super(message);

        this.mStatusCode = statusCode;
    }

    public HttpResponseKamaException(Exception cause, KamaError kamaError, int statusCode) {
        super(cause, kamaError);

        this.mStatusCode = statusCode;
    }

    public HttpResponseKamaException(String message, KamaError kamaError, int statusCode) {
        super(message, kamaError);

        this.mStatusCode = statusCode;
    }

    /**
     * Returns the code passed at construction, whichever subclass was used.
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
