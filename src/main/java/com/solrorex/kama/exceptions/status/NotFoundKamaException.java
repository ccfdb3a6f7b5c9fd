/*
 * Fixes the status code at 404 for every constructor, forwarding a message or cause and an
 * optional KamaError, so a missing resource can be caught apart from other HTTP failures.
 */
package com.solrorex.kama.exceptions.status;

import com.solrorex.kama.objects.KamaError;

/**
 * Not found, no cookies for you.
 */
public class NotFoundKamaException extends HttpResponseKamaException {

    public NotFoundKamaException(Exception cause) {
        super(cause, 404);
    }

    public NotFoundKamaException(String message) {
        super(message, 404);
    }

    public NotFoundKamaException(Exception cause, KamaError kamaError) {
        super(cause, kamaError, 404);
    }

    public NotFoundKamaException(String message, KamaError kamaError) {
        super(message, kamaError, 404);
    }
}
