/*
 * Lets the member answer an event's RSVP with yes, maybe or no, and shows followed members who
 * replied. setEvent stores the event and the API helper and starts a fetch. The fetched details go
 * into mRSVPDetails, which applyRSVPDetails renders as toggle states, avatars and a summary line.
 * A toggle tap makes that toggle the only checked one and submits when the choice differs from the
 * known one, and the returned details replace mRSVPDetails in turn. Both tasks also render on
 * failure, which puts the toggles back to the last known state.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.stan.ui.widget.CustomFontTextView;
import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.MemberRSVP;
import com.solrorex.twente_enschede_base.api.objects.RSVPDetails;
import com.solrorex.twente_enschede_base.api.objects.helpers.RSVPHelper;
import com.solrorex.twente_enschede_base.utils.RSVPUtil;

import java.util.List;

public class RSVPExpandableTitleView extends AbstractExpandableTitleView implements View.OnClickListener {

    private ToggleButton mYesToggleButton;
    private ToggleButton mMaybeToggleButton;
    private ToggleButton mNoToggleButton;

    private ViewGroup mAvatarViewGroup;

    private CustomFontTextView mRSVPSummaryTV;

    private ApiHelper mApiHelper;
    private Event mEvent;

    /**
     * Written only by the two tasks, and null until a fetch or a submit succeeds.
     */
    private RSVPDetails mRSVPDetails;

    public RSVPExpandableTitleView(Context context) {
        super(context);
    }

    public RSVPExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RSVPExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_rsvp, parent, false);

        mYesToggleButton = (ToggleButton) v.findViewById(R.id.view_expandabletitlecontent_rsvp_yestogglebutton);
        mYesToggleButton.setOnClickListener(this);

        mMaybeToggleButton = (ToggleButton) v.findViewById(R.id.view_expandabletitlecontent_rsvp_maybetogglebutton);
        mMaybeToggleButton.setOnClickListener(this);

        mNoToggleButton = (ToggleButton) v.findViewById(R.id.view_expandabletitlecontent_rsvp_notogglebutton);
        mNoToggleButton.setOnClickListener(this);

        mAvatarViewGroup = (ViewGroup) v.findViewById(R.id.view_expandabletitlecontent_rsvp_avatarsholder);
        mRSVPSummaryTV = (CustomFontTextView) v.findViewById(R.id.view_expandabletitlecontent_rsvp_summarytv);

        return v;
    }

    public void setEvent(Event event, ApiHelper apiHelper) {
        setVisibility(event == null ? GONE : VISIBLE);

        mEvent = event;
        mApiHelper = apiHelper;

        // The task keeps this helper and event, so after a later setEvent its result no longer
        // matches and is dropped in onSuccess.
        new RetrieveRSVPDetailsAsyncTask(apiHelper, event).execute();
    }

    private void applyRSVPDetails() {
        // Missing details, or a missing own RSVP, leave all three toggles unchecked.
        MemberRSVP myRSVP = mRSVPDetails != null ? mRSVPDetails.getMyRSVP() : null;
        MemberRSVP.Status rsvp = myRSVP != null ? myRSVP.getStatus() : null;
        mYesToggleButton.setChecked(rsvp == MemberRSVP.Status.ATTENDING);
        mMaybeToggleButton.setChecked(rsvp == MemberRSVP.Status.UNSURE);
        mNoToggleButton.setChecked(rsvp == MemberRSVP.Status.DECLINED);

        // Cleared first so that each render replaces the avatars instead of adding to them.
        mAvatarViewGroup.removeAllViews();
        if (mRSVPDetails != null) {
            List<MemberRSVP> followRSVPs = mRSVPDetails.getFollowRSVPs();

            // Show at most five avatars of followed members
            for (int i = 0; i < 5 && i < followRSVPs.size(); i++) {
                MemberRSVP memberRSVP = followRSVPs.get(i);

                SimpleNetworkImageView networkImageView = (SimpleNetworkImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_rsvp_avatar, mAvatarViewGroup, false);
                networkImageView.setImageUrl(memberRSVP.getMember().getAvatarUrl());

                mAvatarViewGroup.addView(networkImageView);
            }
        }

        // The summary is built even when mRSVPDetails is null; RSVPUtil receives it as it is.
        mRSVPSummaryTV.setText(RSVPUtil.rsvpToString(getContext(), mRSVPDetails));
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips its own state before this listener runs. Forcing the tapped one to
        // checked means a second tap on the current choice keeps it checked instead of clearing
        // it, while the other two are unchecked.
        mYesToggleButton.setChecked(v == mYesToggleButton);
        mMaybeToggleButton.setChecked(v == mMaybeToggleButton);
        mNoToggleButton.setChecked(v == mNoToggleButton);

        submitRSVP();
    }

    private void submitRSVP() {
        // onClick always checks the tapped toggle first, so one of the three branches below
        // matches.
        MemberRSVP.Status finalRSVP = null;

        if (mYesToggleButton.isChecked()) {
            finalRSVP = MemberRSVP.Status.ATTENDING;
        } else if (mMaybeToggleButton.isChecked()) {
            finalRSVP = MemberRSVP.Status.UNSURE;
        } else if (mNoToggleButton.isChecked()) {
            finalRSVP = MemberRSVP.Status.DECLINED;
        }

        // Only submit when the choice differs from the known RSVP
        if (mRSVPDetails == null || mRSVPDetails.getMyRSVP() == null || mRSVPDetails.getMyRSVP().getStatus() != finalRSVP) {
            // For example, a known status of ATTENDING and a tap on yes sends nothing, while a tap
            // on no sends DECLINED. Without known details, any choice is sent.
            new SubmitRSVPAsyncTask(finalRSVP).execute();
        }
    }

    /**
     * Fixes the helper and event given at creation. Its result overwrites the shared mRSVPDetails
     * only while that event is still the view's, so a late result for an earlier event is dropped.
     */
    private class RetrieveRSVPDetailsAsyncTask extends AsyncTask<RSVPDetails> {

        private final ApiHelper mApiHelper;
        private final Event mEvent;

        public RetrieveRSVPDetailsAsyncTask(ApiHelper apiHelper, Event event) {
            this.mApiHelper = apiHelper;
            this.mEvent = event;
        }

        @Override
        public RSVPDetails call() throws Exception {
            return RSVPHelper.getRSVPDetails(mApiHelper, mEvent);
        }

        @Override
        protected void onSuccess(RSVPDetails rsvpDetails) {
            if (mEvent != RSVPExpandableTitleView.this.mEvent) {
                return;
            }
            mRSVPDetails = rsvpDetails;
            applyRSVPDetails();
        }

        @Override
        protected void onException(Exception e) {
            // Redraws from the unchanged mRSVPDetails.
            applyRSVPDetails();
        }
    }

    /**
     * Reads the outer mApiHelper and mEvent when call() runs, rather than fixing them at creation.
     */
    private class SubmitRSVPAsyncTask extends AsyncTask<RSVPDetails> {

        private final MemberRSVP.Status mFinalRSVP;

        public SubmitRSVPAsyncTask(MemberRSVP.Status finalRSVP) {
            mFinalRSVP = finalRSVP;
        }

        @Override
        public RSVPDetails call() throws Exception {
            return RSVPHelper.submitRSVP(mApiHelper, mEvent, mFinalRSVP);
        }

        @Override
        protected void onSuccess(RSVPDetails rsvpDetails) {
            // The next submit compares its choice against these returned details.
            mRSVPDetails = rsvpDetails;
            applyRSVPDetails();
        }

        @Override
        protected void onException(Exception e) {
            // On failure the toggles return to the last known status, which undoes the change made
            // in onClick.
            applyRSVPDetails();
        }
    }
}
