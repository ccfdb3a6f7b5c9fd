/*
 * Click callback that passes the chosen Location to onRequestSubmitReviewClicked for review
 * submission.
 */
package com.solrorex.twente_enschede_base.interfaces;

import com.solrorex.twente_enschede_base.api.objects.Location;

public interface IRequestSubmitReviewOnClickListener {
    void onRequestSubmitReviewClicked(final Location location);
}
