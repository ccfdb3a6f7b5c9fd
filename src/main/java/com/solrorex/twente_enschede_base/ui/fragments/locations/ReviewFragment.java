/*
 * Shows a review of a location in one of three modes taken from the "mode" argument: read-only
 * viewing, writing a new review, or editing an existing one. onActivityCreated checks the
 * arguments: a mode, a location, and a review for view or edit. It then calls setupViews, which
 * fills the image gallery, title block, content, score slider and submit button, each step
 * choosing its text and visibility by mode. Tapping submit reads the slider and the edit field and
 * runs SubmitReviewAsyncTask. That task shows a progress dialog the user cannot cancel, posts a
 * new review when no review was passed and an edit when one was, and goes back when it succeeds.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.stan.utils.StringUtils;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.GalleryItem;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.MediaView;
import com.solrorex.twente_enschede_base.ui.widget.RichTitleView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIEEditText;
import com.solrorex.twente_enschede_base.ui.widget.components.UIESeekBar;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends BaseFragment {

    /**
     * The mode is stored as an int under this key; a missing key reads as 0, which
     * onActivityCreated rejects.
     */
    public static final String ARGUMENT_MODE = "mode";

    /**
     * Mode represents the mode in which this Fragment is supposed to operate:
     * <ul>
     * <li><code>MODE_VIEW_REVIEW</code> shows an existing review read-only and hides the submit button
     * <li><code>MODE_NEW_REVIEW</code> lets the user write and submit a new review
     * <li><code>MODE_EDIT_REVIEW</code> lets the user edit and resubmit an existing review
     * </ul>
     */
    public static final int MODE_VIEW_REVIEW = 1;
    public static final int MODE_NEW_REVIEW = 2;
    public static final int MODE_EDIT_REVIEW = 3;

    /**
     * Starting slider score for a new review.
     */
    private static final int DEFAULTSCORE = 7;

    /**
     * Only 0 is rejected, so a value outside the three modes passes the check and leaves the
     * mode-specific titles null.
     */
    private int mMode;
    private Location mLocation;
    private Review mReview;
    private UIEEditText mContentET;
    private UIESeekBar mScoreSeekBar;
    private View mSubmitView;

    public ReviewFragment() {
        // Requires empty constructor
    }

    @Override
    public String getAnalyticsName() {
        return "Review";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        mMode = arguments.getInt(ARGUMENT_MODE);
        // Bundle.getInt returns 0 when the key is absent, so 0 means no mode was given.
        if (mMode == 0) {
            throw new IllegalArgumentException("Specify a mode");
        }
        // The location and review are read from the literal keys "location" and "review".
        mLocation = (Location) arguments.getSerializable("location");
        if (mLocation == null) {
            throw new IllegalArgumentException("Specify a Location!");
        }
        mReview = (Review) arguments.getSerializable("review");
        // New mode also accepts a review; if one is passed, submitting edits that review, because
        // the task checks mReview rather than mMode.
        if ((mMode == MODE_VIEW_REVIEW || mMode == MODE_EDIT_REVIEW) && mReview == null) {
            throw new IllegalArgumentException("Specify a Review!");
        }
        // setupViews uses getView, which depends on the layout inflated in onCreateView; that runs
        // before onActivityCreated in the fragment lifecycle.
        setupViews();
    }

    private void setupViews() {
        setupImageTitleView();
        setupContentHeaderTV();
        setupContentViews();
        setupScoreSeekBar();
        setupSubmitReview();
    }

    private void setupImageTitleView() {
        MediaView mediaView = (MediaView) getView().findViewById(R.id.fragment_review_mediaview);
        mediaView.setImageUrls(getImageUrls());
        RichTitleView richTitleView = (RichTitleView) getView().findViewById(R.id.fragment_review_richttitleview);
        richTitleView.setTitle(mLocation.getName());
        // The location's category must be non-null here.
        richTitleView.setSubtitle(mLocation.getCategory().getName());
        richTitleView.setScore(mLocation.getReviewScore());
    }

    private void setupContentHeaderTV() {
        UIETextView contentHeaderTV = (UIETextView) getView().findViewById(R.id.fragment_review_contentheadertv);
        if (mMode == MODE_VIEW_REVIEW) {
            Member member = mReview.getMember();
            // A review without a member shows the "unknown" string as its header.
            contentHeaderTV.setText(member == null ? getResources().getString(R.string.unknown) : member.getPrivateDisplayName());
        } else if (mMode == MODE_EDIT_REVIEW) {
            contentHeaderTV.setText(getResources().getString(R.string.fragment_review_contentheader_edit));
        } else if (mMode == MODE_NEW_REVIEW) {
            contentHeaderTV.setText(getResources().getString(R.string.fragment_review_contentheader_new));
        }
    }

    private void setupContentViews() {
        mContentET = (UIEEditText) getView().findViewById(R.id.fragment_review_contentet);
        UIETextView contentTV = (UIETextView) getView().findViewById(R.id.fragment_review_contenttv);
        if (mMode == MODE_EDIT_REVIEW || mMode == MODE_VIEW_REVIEW) {
            // Both fields get the content, so the view that the visibility switch below shows
            // always holds the review text.
            mContentET.setText(mReview.getContent());
            contentTV.setText(mReview.getContent());
        }
        if (mMode == MODE_VIEW_REVIEW) {
            mContentET.setVisibility(View.GONE);
            contentTV.setVisibility(View.VISIBLE);
        } else {
            mContentET.setVisibility(View.VISIBLE);
            contentTV.setVisibility(View.GONE);
        }
    }

    private void setupScoreSeekBar() {
        mScoreSeekBar = (UIESeekBar) getView().findViewById(R.id.fragment_review_scoreseekbar);
        // A new review starts at 7; editing or viewing a review graded 4 starts at 4. The slider
        // accepts input only outside view mode.
        mScoreSeekBar.setScore((mMode == MODE_EDIT_REVIEW || mMode == MODE_VIEW_REVIEW) ? mReview.getGrade() : DEFAULTSCORE);
        mScoreSeekBar.setEnabled(mMode != MODE_VIEW_REVIEW);
    }

    private void setupSubmitReview() {
        mSubmitView = getView().findViewById(R.id.fragment_review_submitroot);
        mSubmitView.setOnClickListener(new OnSubmitClickListener());
        // In view mode the button is hidden, and its label is not set, so it keeps the layout's
        // text.
        mSubmitView.setVisibility(mMode == MODE_VIEW_REVIEW ? View.GONE : View.VISIBLE);
        UIETextView submitTV = (UIETextView) getView().findViewById(R.id.fragment_review_submittv);
        if (mMode == MODE_EDIT_REVIEW) {
            submitTV.setText(R.string.fragment_review_submit_edit);
        } else if (mMode == MODE_NEW_REVIEW) {
            submitTV.setText(R.string.fragment_review_submit_new);
        }
    }

    private class OnSubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            submitReview();
        }
    }

    /**
     * The location's main image always comes first, followed by the image of each gallery item; a
     * null gallery list adds nothing.
     */
    private List<String> getImageUrls() {
        List<String> imageUrls = new ArrayList<String>();
        imageUrls.add(mLocation.getImgUrl());
        if (mLocation.getAvailableGalleryItems() != null) {
            for (GalleryItem gi : mLocation.getAvailableGalleryItems()) {
                imageUrls.add(gi.getImageUrl());
            }
        }
        return imageUrls;
    }

    private void submitReview() {
        // Score and content are read on the UI thread and handed to the task, so the background
        // call never touches the views.
        int score = mScoreSeekBar.getScore();
        String content = mContentET.getText().toString();

        new SubmitReviewAsyncTask(mLocation.getId(), score, content).execute();
    }

    private class SubmitReviewAsyncTask extends AsyncTask<Void> {

        private ProgressDialog progressDialog;
        private int locationId;
        private int score;
        private String content;

        public SubmitReviewAsyncTask(int locationId, int score, String content) {
            super();
            this.locationId = locationId;
            this.score = score;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss the dialog while the request is still
            // running.
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.fragment_review_sendingreviewtitle), getString(R.string.fragment_review_sendingreviewmessage));
            progressDialog.setCancelable(false);
        }

        @Override
        public Void call() throws Exception {
            // mReview, not mMode, chooses between posting a new review and editing the one passed
            // in.
            if (mReview == null) {
                getApiHelper().postReview(locationId, score, content);
            } else {
                getApiHelper().postEditReview(locationId, mReview.getId(), score, content);
            }

            return null;
        }

        @Override
        protected void onSuccess(Void t) {
            // A successful submit closes this screen as a back press would.
            getActivity().onBackPressed();
        }

        @Override
        protected void onException(Exception e) {
            // A failure is only logged, and the screen stays open with the user's input.
            Logger.log(getActivity(), e);
        }

        @Override
        protected void onFinally() {
            progressDialog.dismiss();
        }

    }

    @Override
    public String getTitle() {
        // Returns null when the mode is none of the three constants.
        String result = null;
        if (mMode == MODE_VIEW_REVIEW) {
            result = getResources().getString(R.string.fragment_review_title_viewreview);
        } else if (mMode == MODE_EDIT_REVIEW) {
            result = getResources().getString(R.string.fragment_review_title_editreview);
        } else if (mMode == MODE_NEW_REVIEW) {
            result = getResources().getString(R.string.fragment_review_title_newreview);
        }
        return result;
    }

    @Override
    protected String getSubtitle() {
        String result = null;
        if (mMode == MODE_VIEW_REVIEW) {
            result = getResources().getString(R.string.fragment_review_subtitle_viewreview);
        } else if (mMode == MODE_EDIT_REVIEW) {
            result = getResources().getString(R.string.fragment_review_subtitle_editreview);
        } else if (mMode == MODE_NEW_REVIEW) {
            result = getResources().getString(R.string.fragment_review_subtitle_newreview);
        } else if (StringUtils.isNullOrEmpty(result)) {
            result = null;
        }
        return result;
    }

}
