/*
 * Signals a JSON deserialization failure as a KamaException that never carries a KamaError,
 * wrapping a message, a cause, or both.
 */
package com.solrorex.kama.exceptions;

/**
 * There was a problem with deserializing JSON.
 */
public class JsonKamaException extends KamaException {

    public JsonKamaException(Exception cause) {
        super(cause);
    }

    public JsonKamaException(String message) {
        super(message);
    }

    public JsonKamaException(String message, Exception cause) {
        super(message, cause);
    }
}
