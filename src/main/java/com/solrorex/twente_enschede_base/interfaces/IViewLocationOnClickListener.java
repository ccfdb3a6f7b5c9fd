/*
 * Click callback that hands the clicked Location to the implementer through onViewLocationClicked.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Location;

public interface IViewLocationOnClickListener {
    void onViewLocationClicked(final Location location);
}
