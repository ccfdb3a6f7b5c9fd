/*
 * Base exception for Kama failures, optionally carrying a KamaError beside the usual message and
 * cause. Constructors without a KamaError argument set it to null, so callers of getKamaError must
 * handle null.
 */
package com.solrorex.kama.exceptions;

import com.solrorex.kama.objects.KamaError;

/**
 * Error in Kama.
 */
public class KamaException extends Exception {

    private final KamaError mKamaError;

    public KamaException(Exception cause) {
        super(cause);

        this.mKamaError = null;
    }

    public KamaException(Exception cause, KamaError kamaError) {
        super(cause);

        this.mKamaError = kamaError;
    }

    public KamaException(String message, Exception cause) {
        super(message, cause);

        this.mKamaError = null;
    }

    public KamaException(String message, KamaError kamaError) {
        super(message);

        this.mKamaError = kamaError;
    }

    public KamaException(String message) {
        super(message);

        this.mKamaError = null;
    }

    /**
     * Has no message or cause, so getMessage returns null here.
     */
    public KamaException(KamaError kamaError) {
        this.mKamaError = kamaError;
    }

    public KamaError getKamaError() {
        return mKamaError;
    }
}
