/*
 * Registers a new member from first name, last name, e-mail and a password entered twice, and also
 * offers the Facebook login button. The hosting activity must implement IOnRegisterListener, which
 * is told once registration and the member refresh have succeeded. On a register click,
 * setAndValidateFields copies the input into fields and marks each invalid view. Only when every
 * check passes does RegisterAsyncTask send those fields in the background. The Facebook path works
 * as in LoginActivity: SDK callbacks go through UiLifecycleHelper to FacebookHelper and back to
 * the listener methods, and an already-open session is handled in setupViews by finishing the host
 * activity.
 */
package com.solrorex.twente_enschede_base.ui.fragments.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.exceptions.status.HttpResponseKamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.ApiParam;
import com.solrorex.twente_enschede_base.interfaces.IOnRegisterListener;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIEEditText;
import com.solrorex.twente_enschede_base.utils.FacebookHelper;

import java.sql.SQLException;

public class RegisterFragment extends BaseFragment implements FacebookHelper.FacebookSessionChangeListener {

    /**
     * Built in onCreate, before any view exists, so the lifecycle overrides that forward to it
     * always find it set.
     */
    private       UiLifecycleHelper      uiHelper;
    /**
     * Set from the hosting activity in onAttach; the cast throws when the activity does not
     * implement IOnRegisterListener.
     */
    private       IOnRegisterListener    mOnRegisterListener;
    private       UIEEditText            firstNameET;
    private       UIEEditText            lastNameET;
    private       UIEEditText            emailAddressET;
    private       UIEEditText            passwordET;
    private       UIEEditText            confirmPasswordET;
    private       ApiHelper              mApiHelper;
    /**
     * Dialog for the Facebook button flow, created in onSessionOpened. The async tasks keep their
     * own dialogs.
     */
    private       ProgressDialog         mDialog;
    private final Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Written by setAndValidateFields and read by RegisterAsyncTask.call. Names are trimmed, while
     * the e-mail and password are kept exactly as typed.
     */
    private       String                 firstName;
    private       String                 lastName;
    private       String                 email;
    private       String                 password;

    @Override
    public String getAnalyticsName() {
        return "Register";
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_register_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mOnRegisterListener = (IOnRegisterListener) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_register, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so ApiHelper is fetched, listeners are attached and the Facebook
        // check repeats each time the fragment becomes visible.
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void setupViews() {
        // Assigned here rather than in onCreate, so the tasks that use mApiHelper depend on
        // onStart having run first.
        mApiHelper = ApiHelper.getInstance(getActivity(), getTwenteEnschedeApplication().getBaseUrl(), getTwenteEnschedeApplication().getApiKey());

        firstNameET = (UIEEditText) getView().findViewById(R.id.fragment_register_firstnameet);
        lastNameET = (UIEEditText) getView().findViewById(R.id.fragment_register_lastnameet);
        emailAddressET = (UIEEditText) getView().findViewById(R.id.fragment_register_emailaddresset);
        passwordET = (UIEEditText) getView().findViewById(R.id.fragment_register_passwordet);
        confirmPasswordET = (UIEEditText) getView().findViewById(R.id.fragment_register_confirmpasswordet);

        Button registerButton = (Button) getView().findViewById(R.id.fragment_register_registerbutton);
        registerButton.setOnClickListener(new RegisterButtonOnClickListener());

        Button cancelButton = (Button) getView().findViewById(R.id.fragment_register_cancelbutton);
        cancelButton.setOnClickListener(new CancelButtonOnClickListener());

        LoginButton authButton = (LoginButton) getView().findViewById(R.id.authButton);
        authButton.setReadPermissions(FacebookHelper.READPERMISSIONS);

        // An open Facebook session ends registration: the host activity gets RESULT_OK and
        // finishes at once if the API is authenticated. Otherwise the token is exchanged first.
        if (FacebookHelper.isLoggedIn(getActivity())) {
            getActivity().setResult(Activity.RESULT_OK);

            if (mApiHelper.isAuthenticated()) {
                getActivity().finish();
            } else {
                new AuthenticateFacebookAsyncTask().execute();
            }
        }
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        String API_URL = getTwenteEnschedeApplication().getBaseUrl();
        String API_KEY = getTwenteEnschedeApplication().getApiKey();
        FacebookHelper.onSessionStateChanged(session, state, exception, getActivity(),
                ApiHelper.getInstance(getActivity(), API_URL, API_KEY), API_URL, API_KEY, this);
    }

    @Override
    public void onSessionOpened() {
        mDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.activity_login_logging_in));
    }

    @Override
    public void onFacebookAuthenticated() {
        // Depends on onSessionOpened having created the dialog; registering through Facebook
        // finishes the host activity rather than calling the register listener.
        mDialog.dismiss();
        getActivity().finish();
    }

    /**
     * A cancelled Facebook login leaves the form open with its values intact.
     */
    @Override
    public void onCancelled() {

    }

    @Override
    public void onException(Exception exception) {
        // A closed session reports its exception without onSessionOpened, so there may be no dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        Logger.log(getActivity(), exception);
    }

    private boolean setAndValidateFields() {
        boolean valid = true;

        // Names are trimmed, so a name of only spaces becomes "" and fails the check below.
        firstName = firstNameET.getText().toString().trim();
        lastName = lastNameET.getText().toString().trim();
        email = emailAddressET.getText().toString();
        password = passwordET.getText().toString();

        // Each check runs even after an earlier one fails, so all invalid views are marked in one
        // click.
        boolean firstNameValid = !firstName.equals("");
        if (!firstNameValid) {
            firstNameET.setInvalidInput(getString(R.string.fragment_register_firstnamenotvalid));
        }
        boolean lastNameValid = !lastName.equals("");
        if (!lastNameValid) {
            lastNameET.setInvalidInput(getString(R.string.fragment_register_lastnamenotvalid));
        }
        boolean emailAddressValid = !email.equals("");
        emailAddressValid = emailAddressValid && isValidEmailAddress(emailAddressET.getText().toString());
        if (!emailAddressValid) {
            emailAddressET.setInvalidInput(getString(R.string.fragment_register_emailnotvalid));
        }
        // A password shorter than six characters also empties the confirmation. The match check
        // then fails too, but only the length message is shown.
        boolean passwordValid = passwordValid(password);
        if (!passwordValid) {
            passwordET.setInvalidInput(getString(R.string.fragment_register_passwordnotvalid));
            // Clearing the confirmation means a non-empty password that is too short also fails
            // the match check below, but only the length message is shown.
            confirmPasswordET.setText(null);
        }
        // Exact, case-sensitive comparison against the confirmation, which may just have been
        // cleared above.
        boolean passwordsMatch = passwordsMatch(password, confirmPasswordET.getText().toString());
        // The mismatch message goes on both password views, and only when the length is
        // acceptable.
        if (passwordValid && !passwordsMatch) {
            passwordET.setInvalidInput(getString(R.string.fragment_register_passwordsdonotmatch));
            confirmPasswordET.setInvalidInput(getString(R.string.fragment_register_passwordsdonotmatch));
        }

        // The click starts RegisterAsyncTask only when all five checks pass.
        if (!(firstNameValid && lastNameValid && emailAddressValid && passwordValid && passwordsMatch)) {
            valid = false;
        }
        return valid;
    }

    private boolean isValidEmailAddress(CharSequence emailAddress) {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    private boolean passwordsMatch(String password, String confirmedPassword) {
        return password.equals(confirmedPassword);
    }

    private boolean passwordValid(CharSequence password) {
        // Counts characters as typed, with no trimming: "abcde" fails, while "abcdef" and six
        // spaces both pass.
        return password.length() >= 6;
    }

    private void onRegisterException(Exception exception) {
        // The server answers 409 for an e-mail address in use; any other failure gets a general
        // message. The actual exception only goes to the log.
        boolean accountExists = exception instanceof HttpResponseKamaException && ((HttpResponseKamaException) exception).getStatusCode() == 409;
        // Example: a HttpResponseKamaException with status 409 shows the account-exists message.
        // Status 500, or any other exception type, shows the general failure message.
        Toast.makeText(getActivity(), accountExists ? R.string.fragment_register_accountexists : R.string.fragment_register_failed, Toast.LENGTH_LONG).show();

        Logger.log(getActivity(), exception);
    }

    private class RegisterButtonOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean valid = setAndValidateFields();
            if (valid) {
                new RegisterAsyncTask().execute();
            }
        }
    }

    private class CancelButtonOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Token exchange for an already-open Facebook session, started only from setupViews, which has
     * already set RESULT_OK on the host activity. On success it starts UpdateInfoAsyncTask and
     * finishes the host activity.
     */
    private class AuthenticateFacebookAsyncTask extends AsyncTask<Void> {

        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.activity_login_logging_in));
        }

        @Override
        public Void call() throws Exception {
            AuthHelper.authenticateFacebook(getActivity(), ApiParam.getAuthenticationUrl(getTwenteEnschedeApplication().getBaseUrl()),
                    getTwenteEnschedeApplication().getApiKey(), Session.getActiveSession().getAccessToken());
            mApiHelper.updateMemberInfo();
            return null;
        }

        @Override
        protected void onException(Exception e) {
            // The form stays open after a failed exchange, although the host activity's result is
            // already RESULT_OK.
            mDialog.dismiss();
            Logger.log(getActivity(), e);
        }

        @Override
        protected void onSuccess(Void t) {
            mDialog.dismiss();
            new UpdateInfoAsyncTask().execute();
            getActivity().finish();
        }
    }

    /**
     * Refreshes friends, followers and follows in order. The first exception skips the rest and is
     * only logged.
     */
    private class UpdateInfoAsyncTask extends AsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            mApiHelper.updateFriends();
            mApiHelper.updateFollowers();
            mApiHelper.updateFollows();
            return null;
        }

        @Override
        protected void onException(Exception e) {
            Logger.log(getActivity(), e);
        }
    }

    /**
     * Registers and logs in with the values captured by setAndValidateFields, then refreshes
     * member info. Success calls the register listener, and failure goes to onRegisterException.
     * The dialog is dismissed in onFinally after either outcome.
     */
    private class RegisterAsyncTask extends AsyncTask<Void> {

        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.fragment_register_registering));
        }

        @Override
        public Void call() throws SQLException, KamaException {
            // Uses getApiHelper from the base fragment rather than the mApiHelper field. The
            // member refresh runs only if registerAndLogin did not throw.
            getApiHelper().registerAndLogin(email, firstName, lastName, password);
            getApiHelper().updateMemberInfo();
            return null;
        }

        @Override
        protected void onException(Exception e) {
            onRegisterException(e);
        }

        @Override
        protected void onSuccess(Void result) {
            // Unlike the Facebook path, success neither finishes the activity nor starts
            // UpdateInfoAsyncTask; what happens next is left to the listener.
            mOnRegisterListener.onRegisterSuccess();
        }

        @Override
        protected void onFinally() {
            mDialog.dismiss();
        }
    }
}
