/*
 * Ties status 400 to every constructor, passing a message or cause and an optional KamaError up to
 * HttpResponseKamaException, so callers can catch bad requests by type while getStatusCode still
 * reports 400.
 */
package com.solrorex.kama.exceptions.status;

import com.solrorex.kama.objects.KamaError;

/**
 * Server responded with 400 Bad Request.
 */
public class BadRequestKamaException extends HttpResponseKamaException {

    public BadRequestKamaException(Exception cause) {
        super(cause, 400);
    }

    public BadRequestKamaException(String message) {
        super(message, 400);
    }

    public BadRequestKamaException(Exception cause, KamaError kamaError) {
        super(cause, kamaError, 400);
    }

    public BadRequestKamaException(String message, KamaError kamaError) {
        super(message, kamaError, 400);
    }
}
