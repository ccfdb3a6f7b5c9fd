/*
 * Click callback that hands a Location to onViewLocationOnMapClicked when a click asks for its map
 * view.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Location;

public interface IViewLocationOnMapOnClickListener {
    void onViewLocationOnMapClicked(final Location location);
}
