/*
 * Shows up to three reviews of a location, a row to view all of them, and a row to ask to submit a
 * review. createContentView finds the rows and wires the view-all and submit clicks; setReviews
 * then chooses which rows and dividers are visible. The signed-in member is read through
 * MemberHelper.getMe. Their own review, if any, is moved to the top, and the submit row appears
 * only for a signed-in member who has not reviewed yet. Clicks go to three listeners set from
 * outside, each checked for null, and they share the location given to whichever location-taking
 * setter ran last.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.api.objects.helpers.MemberHelper;
import com.solrorex.twente_enschede_base.interfaces.IRequestSubmitReviewOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewReviewOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewReviewsOnClickListener;
import com.solrorex.twente_enschede_base.ui.widget.ReviewRow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReviewsExpandableTitleView extends AbstractExpandableTitleView {

    private IViewReviewsOnClickListener mViewReviewsOnClickListener;
    private IRequestSubmitReviewOnClickListener mRequestSubmitReviewOnClickListener;
    private IViewReviewOnClickListener mViewReviewOnClickListener;

    /**
     * Full list as last given to setReviews. It is passed whole to the view-all listener, while
     * only the first three reviews are shown.
     */
    private ArrayList<Review> mReviews;
    private ReviewRow mReviewRow1;
    private ReviewRow mReviewRow2;
    private ReviewRow mReviewRow3;
    private View mViewAllContent;
    private View mSubmitReviewContent;
    /**
     * Shared by both setters that take a location; whichever ran last decides what every click
     * listener passes.
     */
    private Location mLocation;

    public ReviewsExpandableTitleView(Context context) {
        super(context);
    }

    public ReviewsExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReviewsExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_reviews, parent, false);
        this.mReviewRow1 = (ReviewRow) v.findViewById(R.id.view_expandabletitlecontent_score_reviewrow1);
        this.mReviewRow2 = (ReviewRow) v.findViewById(R.id.view_expandabletitlecontent_score_reviewrow2);
        this.mReviewRow3 = (ReviewRow) v.findViewById(R.id.view_expandabletitlecontent_score_reviewrow3);
        this.mViewAllContent = v.findViewById(R.id.view_expandabletitlecontent_score_viewall);
        this.mViewAllContent.setOnClickListener(new ViewReviewsOnClickListener());
        this.mSubmitReviewContent = v.findViewById(R.id.view_expandabletitlecontent_score_submitreview);
        this.mSubmitReviewContent.setOnClickListener(new RequestSubmitReviewOnClickListener());
        return v;
    }

    public void setViewReviewsOnClickListener(IViewReviewsOnClickListener listener) {
        this.mViewReviewsOnClickListener = listener;
    }

    public void setRequestSubmitReviewOnClickListener(IRequestSubmitReviewOnClickListener listener, Location location) {
        this.mRequestSubmitReviewOnClickListener = listener;
        this.mLocation = location;
    }

    public void setViewReviewOnClickListener(IViewReviewOnClickListener listener, Location location) {
        this.mViewReviewOnClickListener = listener;
        this.mLocation = location;
    }

    /**
     * The row fields are assigned only in createContentView, so that method must have run before
     * this is called.
     */
    public void setReviews(ArrayList<Review> reviews) {
        setVisibility((reviews == null || reviews.isEmpty()) ? GONE : VISIBLE);

        this.mReviews = reviews;

        boolean reviewsAvailable = this.mReviews != null && !this.mReviews.isEmpty();
        // userReviewAvailable, showAvailableReviews and isLoggedIn each read the current member
        // again. The submit row needs a signed-in member with no review in the list, and a failed
        // member lookup counts as not signed in.
        boolean submitReviewAvailable = !userReviewAvailable() && isLoggedIn();
        boolean hasContent = reviewsAvailable || submitReviewAvailable;

        if (reviewsAvailable) {
            showAvailableReviews();
        } else {
            hideReviews();
        }

        if (submitReviewAvailable) {
            showSubmitReview();
        } else {
            hideSubmitReview();
        }

        // This overrides the first setVisibility. With no reviews the view still shows when the
        // submit row does; for example, an empty list and a signed-in member leave only the submit
        // row visible.
        setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Used when the list is null or empty, so nothing from an earlier list stays visible.
     */
    private void hideReviews() {
        this.mReviewRow1.setVisibility(View.GONE);
        findViewById(R.id.view_expandabletitlecontent_score_review1divider).setVisibility(View.GONE);
        this.mReviewRow2.setVisibility(View.GONE);
        findViewById(R.id.view_expandabletitlecontent_score_review2divider).setVisibility(View.GONE);
        this.mReviewRow3.setVisibility(View.GONE);
        findViewById(R.id.view_expandabletitlecontent_score_review3divider).setVisibility(View.GONE);
        this.mViewAllContent.setVisibility(View.GONE);
        findViewById(R.id.view_expandabletitlecontent_score_viewalldivider).setVisibility(View.GONE);
    }

    /**
     * Shows the first one to three reviews with their dividers, and gives each row a listener
     * bound to its own review.
     */
    private void showAvailableReviews() {
        // A copy is reordered so that mReviews, which the view-all listener receives, keeps its
        // original order.
        List<Review> reviewsCopy = new ArrayList<Review>(this.mReviews);
        Review userReview = findUserReview();
        // The member's own review goes first: for [A, mine, B] the rows show mine, A, B. Removing
        // and then re-adding keeps the size, so the size checks below on mReviews match the copy.
        if (userReview != null) {
            reviewsCopy.remove(userReview);
            reviewsCopy.add(0, userReview);
        }

        // This is reached only when mReviews is non-empty, so index 0 exists. Rows hidden by an
        // earlier call are shown again.
        this.mReviewRow1.setVisibility(View.VISIBLE);
        findViewById(R.id.view_expandabletitlecontent_score_review3divider).setVisibility(View.VISIBLE);
        this.mViewAllContent.setVisibility(View.VISIBLE);
        this.mReviewRow1.setReview(reviewsCopy.get(0));
        mReviewRow1.setOnClickListener(new ReviewRowOnClickListener(reviewsCopy.get(0)));
        // With five reviews both checks pass and three rows show; the other two are reached only
        // through the view-all row.
        if (this.mReviews.size() >= 2) {
            this.mReviewRow2.setVisibility(View.VISIBLE);
            findViewById(R.id.view_expandabletitlecontent_score_review1divider).setVisibility(View.VISIBLE);
            this.mReviewRow2.setReview(reviewsCopy.get(1));
            mReviewRow2.setOnClickListener(new ReviewRowOnClickListener(reviewsCopy.get(1)));
        } else {
            this.mReviewRow2.setVisibility(View.GONE);
            findViewById(R.id.view_expandabletitlecontent_score_review1divider).setVisibility(View.GONE);
        }
        if (this.mReviews.size() >= 3) {
            this.mReviewRow3.setVisibility(View.VISIBLE);
            findViewById(R.id.view_expandabletitlecontent_score_review2divider).setVisibility(View.VISIBLE);
            this.mReviewRow3.setReview(reviewsCopy.get(2));
            mReviewRow3.setOnClickListener(new ReviewRowOnClickListener(reviewsCopy.get(2)));
        } else {
            this.mReviewRow3.setVisibility(View.GONE);
            findViewById(R.id.view_expandabletitlecontent_score_review2divider).setVisibility(View.GONE);
        }
    }

    private boolean userReviewAvailable() {
        return findUserReview() != null;
    }

    /**
     * A SQLException is swallowed and counts as signed out, whereas findUserReview logs it.
     */
    private boolean isLoggedIn() {
        try {
            return MemberHelper.getMe(getContext()) != null;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns null when the list is null, no one is signed in, or the lookup fails. Members are
     * compared with equals, and if several reviews match, the last one in the list wins.
     */
    private Review findUserReview() {
        Review result = null;

        if (this.mReviews != null) {
            try {

                Member me = MemberHelper.getMe(getContext());
                if (me != null) {
                    if (this.mReviews != null) {
                        for (Review r : this.mReviews) {
                            if (r.getMember() != null && r.getMember().equals(me)) {
                                result = r;
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                Logger.log(getContext(), e);
            }
        }

        return result;
    }

    private void showSubmitReview() {
        this.mSubmitReviewContent.setVisibility(View.VISIBLE);
        // The view-all divider shows again when the view-all row above it does.
        findViewById(R.id.view_expandabletitlecontent_score_viewalldivider).setVisibility(this.mViewAllContent.getVisibility());
    }

    private void hideSubmitReview() {
        this.mSubmitReviewContent.setVisibility(View.GONE);
        // The view-all divider is hidden together with the submit row, so it shows only while that
        // row and the view-all row do.
        findViewById(R.id.view_expandabletitlecontent_score_viewalldivider).setVisibility(View.GONE);
    }

    private class ViewReviewsOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (ReviewsExpandableTitleView.this.mViewReviewsOnClickListener != null) {
                ReviewsExpandableTitleView.this.mViewReviewsOnClickListener
                        .onViewReviewsClicked(ReviewsExpandableTitleView.this.mLocation, mReviews);
            }
        }

    }

    private class RequestSubmitReviewOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (ReviewsExpandableTitleView.this.mRequestSubmitReviewOnClickListener != null) {
                ReviewsExpandableTitleView.this.mRequestSubmitReviewOnClickListener
                        .onRequestSubmitReviewClicked(ReviewsExpandableTitleView.this.mLocation);
            }
        }

    }

    /**
     * Each row gets its own instance, so the review passed is fixed when the rows are filled,
     * while mLocation is read at click time.
     */
    private class ReviewRowOnClickListener implements OnClickListener {

        private Review mReview;

        public ReviewRowOnClickListener(Review review) {
            this.mReview = review;
        }

        @Override
        public void onClick(View v) {
            if (ReviewsExpandableTitleView.this.mViewReviewOnClickListener != null) {
                ReviewsExpandableTitleView.this.mViewReviewOnClickListener.onViewReviewClicked(mLocation, this.mReview);
            }
        }
    }
}
