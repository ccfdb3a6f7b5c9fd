/*
 * Fetches the reviews of a location from the API on an AsyncTask and reports them, or the
 * exception raised, through OnReviewsRetrievedListener.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Review;

import java.util.List;

public class ReviewHelper {

    /**
     * Starts the task and returns it. The request uses only the location's id, which is passed to
     * apiHelper.getReviews.
     */
    public static AsyncTask<?> asyncRequestReviewsForLocation(final ApiHelper apiHelper, final Location location, final OnReviewsRetrievedListener listener){
        return new AsyncTask<List<Review>>() {

            @Override
            public List<Review> call() throws Exception {
                return getReviewsForLocation(apiHelper, location);
            }

            @Override
            protected void onSuccess(List<Review> reviews) {
                listener.onReviewsRetrieved(reviews);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }

        }.execute();
    }

    private static List<Review> getReviewsForLocation(ApiHelper apiHelper, Location location) throws KamaException {
        return apiHelper.getReviews(location.getId());
    }

    /**
     * onReviewsRetrieved receives the list the task produced; onException receives anything thrown
     * while fetching it.
     */
    public interface OnReviewsRetrievedListener {

        public void onReviewsRetrieved(List<Review> reviews);

        public void onException(Exception e);

    }

}
