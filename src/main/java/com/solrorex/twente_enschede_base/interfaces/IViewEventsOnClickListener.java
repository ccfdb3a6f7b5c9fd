/*
 * Argument-free click callback; implementers react in onViewEventsClicked without receiving an
 * Event.
 */
package com.solrorex.twente_enschede_base.interfaces;

public interface IViewEventsOnClickListener {
    void onViewEventsClicked();
}
