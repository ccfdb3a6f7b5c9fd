/*
 * Two-method click callback that hands a Tag to either onViewTagLocationClicked or
 * onViewTagEventClicked, so implementers can tell the two kinds apart.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Tag;

public interface IViewTagObjectOnClickListener {
    void onViewTagLocationClicked(final Tag tag);
    void onViewTagEventClicked(final Tag tag);
}
