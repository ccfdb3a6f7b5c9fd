/*
 * Argument-free callback; implementers react in onRegisterSuccess when a caller fires it.
 */
package com.solrorex.twente_enschede_base.interfaces;

public interface IOnRegisterListener {
    void onRegisterSuccess();
}
