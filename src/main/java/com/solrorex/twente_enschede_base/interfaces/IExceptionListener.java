/*
 * Single-method callback that hands an Exception to the registered listener.
 */
package com.solrorex.twente_enschede_base.interfaces;

public interface IExceptionListener {
    void onException(Exception e);
}
