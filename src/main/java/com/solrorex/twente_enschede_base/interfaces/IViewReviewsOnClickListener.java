/*
 * Click callback that hands a Location plus an ArrayList of Review objects to
 * onViewReviewsClicked; implementers must accept the concrete ArrayList type, not any List.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Review;

import java.util.ArrayList;

public interface IViewReviewsOnClickListener {
    void onViewReviewsClicked(final Location location, final ArrayList<Review> reviews);
}
