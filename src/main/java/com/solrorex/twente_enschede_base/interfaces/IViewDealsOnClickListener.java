/*
 * Argument-free click callback; implementers react in onViewDealsClicked without receiving a Deal.
 */
package com.solrorex.twente_enschede_base.interfaces;

public interface IViewDealsOnClickListener {
    void onViewDealsClicked();
}
