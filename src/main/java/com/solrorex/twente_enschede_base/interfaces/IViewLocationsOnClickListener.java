/*
 * Argument-free click callback; implementers react in onViewLocationsClicked without receiving a
 * Location.
 */
package com.solrorex.twente_enschede_base.interfaces;

public interface IViewLocationsOnClickListener {
    void onViewLocationsClicked();
}
