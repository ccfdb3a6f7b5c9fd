/*
 * Runs a step-by-step tour: an introduction, then trending, suggested and ambiance tag lists, then
 * an email step. The introduction is left only through a local broadcast from
 * TourIntroductionFragment, which the receiver turns into the trending step. After that, the next
 * button advances one step per click, swapping the fragment, the title text and the progress.
 * mState drives every decision and, with the title, is saved and restored on recreation. At the
 * end step an accepted entry starts a mailing-list subscription and the activity finishes.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tour;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorex.kama.KamaPoster;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.utils.KamaParam;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class TourActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Step order matters: progress is mState divided by STATE_END, so the steps map to 0, 0.25,
     * 0.5, 0.75 and 1.
     */
    private static final int STATE_INTRODUCTION = 0;
    private static final int STATE_TRENDING     = 1;
    private static final int STATE_SUGGESTED    = 2;
    private static final int STATE_AMBIANCE     = 3;
    private static final int STATE_END          = 4;

    /**
     * Appended to the mailinglists path in subscribe.
     */
    private static final int MAILINGLIST_ID     = 2;

    /**
     * Keys for the step and the title text in the saved instance state.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_TITLE = "title";

    /**
     * Starts at STATE_INTRODUCTION (0) by default, or at the saved step when recreated.
     */
    private int mState;

    private ProgressView mProgressView;

    /**
     * A single instance, so the same object can be unregistered in onDestroy.
     */
    private final TrendingTagsClickedBroadcastReceiver mTrendingTagsClickedBroadcastReceiver = new TrendingTagsClickedBroadcastReceiver();

    public TourActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        findViewById(R.id.activity_tour_nextbutton).setOnClickListener(this);

        // The fresh case leaves mState at 0, the introduction.
        if (savedInstanceState == null) {
            // Show the introduction fragment.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            TourIntroductionFragment f = new TourIntroductionFragment();
            ft.replace(R.id.activity_tour_content, f);
            ft.commit();
        } else {
            // Recreated, e.g. after a rotation: the fragment manager restores the step's fragment,
            // and the step, its bottom bar and its button are set again here.
            mState = savedInstanceState.getInt(KEY_STATE);
            // Only the introduction hides the bottom bar; from trending onward it is shown.
            findViewById(R.id.activity_tour_bottombar).setVisibility(mState == STATE_INTRODUCTION ? View.GONE : View.VISIBLE);
            if (mState == STATE_END) {
                ((TextView) findViewById(R.id.activity_tour_nextbutton)).setText(R.string.fragment_tour_button_end);
            }
        }

        // Create listener for local broadcast from the TourIntroductionFragment.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mTrendingTagsClickedBroadcastReceiver,
                TourIntroductionFragment.getTrendingTagsClickedIntentFilter()
        );

        // The title isn't derived from mState, so it is restored from the text saved in
        // onSaveInstanceState.
        setTitleText(savedInstanceState == null ? getString(R.string.fragment_tour_introductiontitle) : savedInstanceState.getCharSequence(KEY_TITLE));

        mProgressView = (ProgressView) findViewById(R.id.activity_tour_progressview);
        // Progress after creation is 0 on a fresh start; restored at the ambiance step, for
        // example, it is 3/4 = 0.75.
        mProgressView.setProgress(mState/(float)STATE_END);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STATE, mState);
        // Reads the title straight from the view that setTitleText writes.
        outState.putCharSequence(KEY_TITLE, ((TextView) findViewById(R.id.view_actionbar_titletv)).getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver is not left registered after
        // the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTrendingTagsClickedBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        if (mState == STATE_END) {
            // At the end step the content holds the TourEndFragment placed there on the
            // ambiance-to-end transition, so the cast follows that order.
            TourEndFragment f = (TourEndFragment) getSupportFragmentManager().findFragmentById(R.id.activity_tour_content);

            String email = f.getEmailAddress();
            // null is rejected, an empty entry passes, and any other entry must contain '@'; for
            // example, "abc" shows the toast and keeps the tour open.
            if (email == null || (!email.isEmpty() && !email.contains("@"))) {
                Toast.makeText(this, "Invalid email", Toast.LENGTH_LONG).show();
            } else {
                // finish is called right after the request is started, without waiting for it.
                subscribe(email);
                finish();
            }
        } else {
            BaseFragment f = null;
            // Each case advances exactly one step and sets the matching title; the end step also
            // relabels the button.
            switch (mState) {
                case STATE_INTRODUCTION:
                    // Should not happen.
                    break;
                case STATE_TRENDING:
                    f = new TourSuggestedTagsFragment();
                    setTitleText(getString(R.string.fragment_tour_suggestedtitle));
                    mState = STATE_SUGGESTED;
                    break;
                case STATE_SUGGESTED:
                    f = new TourAmbianceTagsFragment();
                    setTitleText(getString(R.string.fragment_tour_ambiance));
                    mState = STATE_AMBIANCE;
                    break;
                case STATE_AMBIANCE:
                    f = new TourEndFragment();
                    setTitleText(getString(R.string.fragment_tour_end));
                    TextView tv = (TextView) findViewById(R.id.activity_tour_nextbutton);

                    tv.setText(R.string.fragment_tour_button_end);
                    mState = STATE_END;
                    break;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.activity_tour_content, f);
            ft.commit();
        }

        // Recomputed after every click; on the end step the state doesn't change, so progress
        // stays at 4/4 = 1.
        mProgressView.setProgress(mState/(float)STATE_END);
    }

    private void subscribe(final String emailAddress) {
        // call performs the request through the library's AsyncTask. Any exception, including
        // KamaException from execute, goes to onException, which only prints it, so the user sees
        // no message on failure.
        new AsyncTask<Void>() {

            @Override
            public Void call() throws KamaException {
                TwenteEnschedeApplication twenteEnschedeApplication = (TwenteEnschedeApplication) getApplication();

                KamaPoster<Void> kamaPoster = new KamaPoster<>(
                        TourActivity.this,
                        twenteEnschedeApplication.getApiKey()
                );
                // Posts to the application's base URL plus /mailinglists/ and MAILINGLIST_ID, with
                // the email as the only field and API-key authentication.
                kamaPoster.setUrl(twenteEnschedeApplication.getBaseUrl() + "/mailinglists/"+MAILINGLIST_ID);

                Map<String, Object> data = new HashMap<>(1);
                data.put("email", emailAddress);
                kamaPoster.setPostData(data);
                kamaPoster.setAuthType(KamaParam.AuthenticationType.APIKEY);
                kamaPoster.execute();

                return null;
            }

            @Override
            protected void onException(Exception e) {
                e.printStackTrace();
            }

        }.execute();

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during the tour.
        return;
    }

    /**
     * Writes the action-bar title view; onSaveInstanceState reads it back from the same view.
     */
    private void setTitleText(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.view_actionbar_titletv);
        tv.setText(title);
    }

    /**
     * Registered only for TourIntroductionFragment's trending-tags action.
     */
    private class TrendingTagsClickedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The user selected trending tags, show them!
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            TourTrendingTagsFragment f = new TourTrendingTagsFragment();
            ft.replace(R.id.activity_tour_content, f);
            ft.commit();

            findViewById(R.id.activity_tour_bottombar).setVisibility(View.VISIBLE);
            // It doesn't check mState, so each broadcast puts the tour at the trending step;
            // progress becomes 1/4 = 0.25.
            mState = STATE_TRENDING;
            mProgressView.setProgress(mState/(float)STATE_END);

            setTitleText(getString(R.string.fragment_tour_trendingtitle));
        }
    }

}
