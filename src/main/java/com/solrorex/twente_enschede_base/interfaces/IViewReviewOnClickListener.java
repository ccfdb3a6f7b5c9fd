/*
 * Click callback that passes a Location and a Review together to onViewReviewClicked, so the
 * implementer gets both objects in one call.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Review;

public interface IViewReviewOnClickListener {
    void onViewReviewClicked(final Location location, final Review review);
}
