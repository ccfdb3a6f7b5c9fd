/*
 * Click callback that hands the clicked Event to the implementer through onViewEventClicked.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Event;

public interface IViewEventOnClickListener {
    void onViewEventClicked(final Event event);
}
