/*
 * Reports a 401 response: each constructor forwards a message or cause, plus a KamaError when one
 * is given, with status 401, so callers can catch authorization failures apart from other
 * HttpResponseKamaException cases.
 */
package com.solrorex.kama.exceptions.status;

import com.solrorex.kama.objects.KamaError;

/**
 * Unauthorized access is.. well, unauthorised.
 */
public class UnauthorizedKamaException extends HttpResponseKamaException {

    public UnauthorizedKamaException(Exception cause) {
        super(cause, 401);
    }

    public UnauthorizedKamaException(Exception cause, KamaError kamaError) {
        super(cause, kamaError, 401);
    }

    public UnauthorizedKamaException(String message) {
        super(message, 401);
    }

    public UnauthorizedKamaException(String message, KamaError kamaError) {
        super(message, kamaError, 401);
    }
}
