/*
 * Argument-free callback; implementers react in onLogout when a caller fires it.
 */
package com.solrorex.twente_enschede_base.interfaces;

public interface IOnLogoutListener {
    void onLogout();
}
