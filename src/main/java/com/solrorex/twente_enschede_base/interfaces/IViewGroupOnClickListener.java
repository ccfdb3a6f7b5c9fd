/*
 * Click callback that hands the clicked Group to the implementer through onViewGroupClicked.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Group;

public interface IViewGroupOnClickListener {
    void onViewGroupClicked(final Group group);
}
