/*
 * Click callback that hands the clicked Deal to the implementer through onDealClicked.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Deal;

public interface IViewDealOnClickListener {
    void onDealClicked(final Deal deal);
}
