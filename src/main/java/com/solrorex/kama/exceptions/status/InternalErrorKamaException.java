/*
 * Every constructor passes 500 to HttpResponseKamaException together with a message or cause and
 * optionally a KamaError, so handlers can catch server-side failures by type.
 */
package com.solrorex.kama.exceptions.status;

import com.solrorex.kama.objects.KamaError;

/**
 * Something internally went wrong.
 */
public class InternalErrorKamaException extends HttpResponseKamaException {

    public InternalErrorKamaException(Exception cause) {
        super(cause, 500);
    }

    public InternalErrorKamaException(String message) {
        super(message, 500);
    }

    public InternalErrorKamaException(Exception cause, KamaError kamaError) {
        super(cause, kamaError, 500);
    }

    public InternalErrorKamaException(String message, KamaError kamaError) {
        super(message, kamaError, 500);
    }
}
