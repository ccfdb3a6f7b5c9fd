/*
 * Shows the signed-in member's first and last name, with a log-out button and a save button. The
 * hosting activity must implement IOnLogoutListener, because onAttach casts it to that type and
 * the log-out click calls it. On every onStart the views are looked up and given listeners, the
 * member is loaded through MemberHelper.getMe, and the names are copied into the text fields. That
 * order matters, because filling needs both the views and the member. The save button does not
 * read the fields back; it only triggers the activity's back behaviour.
 */
package com.solrorex.twente_enschede_base.ui.fragments.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.helpers.MemberHelper;
import com.solrorex.twente_enschede_base.interfaces.IOnLogoutListener;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.FacebookHelper;

import java.sql.SQLException;

/**
 * This class shows the contents of the {@link com.solrorex.twente_enschede_base.api.objects.Member}.
 *
 */
public class AccountFragment extends BaseFragment {

    private UIETextView mFirstNameTV;
    private UIETextView     mLastNameTV;

    private Button mLogoutButton;
    private Button mSaveButton;

    /**
     * Reloaded on every onStart. If the lookup throws, it keeps its previous value, which is null
     * on the first start.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Member mMember;

    /**
     * Set from the hosting activity in onAttach and called once per log-out click, after the
     * session and server log-outs.
     */
    private IOnLogoutListener mOnLogoutListener;

    @Override
    public String getAnalyticsName() {
        return "Account";
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_account_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws a ClassCastException when the hosting activity does not implement
        // IOnLogoutListener.
        mOnLogoutListener = (IOnLogoutListener) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the root are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_account, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, so listeners are attached again and the field values are reset
        // whenever the fragment becomes visible. setupViews must come before fillInFields, because
        // filling writes into the views it looks up.
        setupViews();
        getMember();
        fillInFields();
    }

    private void getMember() {
        try {
            // A SQLException is only logged. fillInFields then shows the earlier member, or leaves
            // the fields unchanged if there has never been one.
            mMember = MemberHelper.getMe(getActivity());
        } catch (SQLException e) {
            Logger.log(getActivity(), e);
        }
    }

    /**
     * Get references and set listeners
     */
    private void setupViews() {
        mFirstNameTV = (UIETextView) getView().findViewById(R.id.fragment_account_firstnameet);
        mLastNameTV = (UIETextView) getView().findViewById(R.id.fragment_account_lastnameet);

        mLogoutButton = (Button) getView().findViewById(R.id.fragment_account_logoutbutton);
        mLogoutButton.setOnClickListener(new LogoutButtonOnClickListener());

        mSaveButton = (Button) getView().findViewById(R.id.fragment_account_savebutton);
        mSaveButton.setOnClickListener(new SaveButtonOnClickListener());
    }

    /**
     * Fill in the values in the textviews; without a member they stay as they are
     */
    private void fillInFields() {
        if (mMember != null) {
            mFirstNameTV.setText(mMember.getFirstName());
            mLastNameTV.setText(mMember.getLastName());
        }
    }

    /**
     * This class is used to call the OnLogoutListener if the logout button is clicked.
     *
     */
    private class LogoutButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The Facebook session is closed only when one is open. The server log-out and the
            // listener call happen for every kind of account.
            if (FacebookHelper.isLoggedIn(getActivity())) {
                FacebookHelper.logout(FacebookHelper.getActiveSession());
            }
            // Log out on our kama server
            AuthHelper.logOut(getActivity());

            // Notify the OnLogoutListener
            mOnLogoutListener.onLogout();

            Analytics.sendEvent(getActivity(), "Account", "Logout", null, null);
        }

    }

    /**
     * This class is used to go back if the save button is clicked.
     *
     */
    private class SaveButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Saving is only navigation back; the edited names stay in the text fields and are not
            // stored.
            getActivity().onBackPressed();
        }

    }
}
