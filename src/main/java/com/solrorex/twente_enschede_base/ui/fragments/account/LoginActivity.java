/*
 * Signs a user in, either with the Facebook SDK login button or with an e-mail address and
 * password sent through AuthHelper. Callers must pass EXTRA_SOURCE, whose value is reported with
 * the login analytics events. Facebook session changes arrive through the UiLifecycleHelper
 * callback and are handed to FacebookHelper, which reports back through the
 * FacebookSessionChangeListener methods. A session that is already open on entry is handled
 * directly in onCreate instead. After a successful authentication the member info is refreshed in
 * the same background task; a separate task then refreshes friends, followers and follows while
 * the activity finishes.
 */
package com.solrorex.twente_enschede_base.ui.fragments.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.ApiParam;
import com.solrorex.twente_enschede_base.utils.FacebookHelper;

/**
 * Activity that shows the login interface. Users can either login through Facebook,
 * <p/>
 * or through a local account. The necessary facebook-specific logic is encapsulated in a
 * {@link FacebookHelper}.
 *
 */
public class LoginActivity extends Activity implements FacebookHelper.FacebookSessionChangeListener {

    /**
     * Intent extra key whose string value names where the login was opened from; onCreate throws
     * when it is absent. EXTRA_SOURCE_MENU and EXTRA_SOURCE_POPUP are the values offered to
     * callers.
     */
    public static final String EXTRA_SOURCE = "com.solrorex.twente_enschede_base.Source";
    public static final String EXTRA_SOURCE_MENU = "Menu";
    public static final String EXTRA_SOURCE_POPUP = "Popup";

    /**
     * Every lifecycle override below passes its call on to this helper, so the Facebook SDK can
     * track the session and receive the login dialog's result in onActivityResult.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Dialog for the Facebook button flow. It is created in onSessionOpened and dismissed in
     * onFacebookAuthenticated or onException. The async tasks each keep their own dialog.
     */
    private ProgressDialog mDialog;
    private ApiHelper mApiHelper;

    // Views for logging in with a UIE account
    private EditText emailAddressET;
    private EditText passwordET;
    private Button   loginButton;
    private Button   cancelButton;

    // Add a callback to the session
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The result defaults to cancelled, so backing out reports RESULT_CANCELED. A login, or
        // the already-logged-in Facebook branch below, changes it to RESULT_OK.
        setResult(RESULT_CANCELED);

        // Rejecting a missing intent or extra here means every later getStringExtra(EXTRA_SOURCE)
        // in the analytics calls returns a value.
        if (getIntent() == null || getIntent().getStringExtra(EXTRA_SOURCE) == null) {
            throw new IllegalArgumentException("PROVIDE SOURCE!");
        }

        // ApiHelper.getInstance is given the application's base URL and API key;
        // onSessionStateChange requests it the same way again on each session callback.
        mApiHelper = ApiHelper.getInstance(this, ((TwenteEnschedeApplication) getApplication()).getBaseUrl(), ((TwenteEnschedeApplication) getApplication()).getApiKey());
        uiHelper = new UiLifecycleHelper(this, callback);
        // Passing savedInstanceState lets the helper restore what its onSaveInstanceState stored.
        uiHelper.onCreate(savedInstanceState);

        LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
        authButton.setReadPermissions(FacebookHelper.READPERMISSIONS);

        // An open Facebook session skips the button flow. If the API is already authenticated the
        // activity closes at once; otherwise the session token is exchanged in the background.
        // setupViews still runs afterwards, even after finish has been called.
        if (FacebookHelper.isLoggedIn(this)) {
            setResult(RESULT_OK);

            if (mApiHelper.isAuthenticated()) {
                finish();
            } else {
                new AuthenticateFacebookAsyncTask().execute();
            }
        }

        setupViews();
    }

    private void setupViews() {
        emailAddressET = (EditText) findViewById(R.id.activity_login_emailaddresset);
        passwordET = (EditText) findViewById(R.id.activity_login_passwordet);
        loginButton = (Button) findViewById(R.id.activity_login_loginbutton);
        loginButton.setOnClickListener(new LoginButtonOnClickListener());

        cancelButton = (Button) findViewById(R.id.activity_login_cancelbutton);
        cancelButton.setOnClickListener(new CancelButtonOnClickListener());
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Reads the URL and key on each callback and passes this activity both as context and as
        // the listener that FacebookHelper reports back to.
        String API_URL = ((TwenteEnschedeApplication) getApplication()).getBaseUrl();
        String API_KEY = ((TwenteEnschedeApplication) getApplication()).getApiKey();
        FacebookHelper.onSessionStateChanged(session, state, exception, this,
                ApiHelper.getInstance(this, API_URL, API_KEY), API_URL, API_KEY, this);
    }

    @Override
    public void onSessionOpened() {
        // Kept in the activity field so that onFacebookAuthenticated or onException can dismiss it
        // later.
        mDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.activity_login_logging_in));
    }

    @Override
    public void onFacebookAuthenticated() {
        Analytics.sendEvent(this, "Login", "Facebook", getIntent().getStringExtra(EXTRA_SOURCE), null);

        // Depends on onSessionOpened having created the dialog first; unlike onException, there is
        // no null check here.
        mDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCancelled() {
        // Only logged; the activity stays open so the user can try either login method again.
        Logger.log(this, "Login cancelled");
    }

    @Override
    public void onException(Exception exception) {
        // A closed session reports its exception without onSessionOpened, so there may be no dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        Logger.log(this, exception);
    }

    /**
     * Called from UIELoginAsyncTask.onException; the activity stays open, and the entered values
     * remain in the fields.
     */
    private void onUIELoginFailed() {
        Toast.makeText(this, R.string.activity_login_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();

        Analytics.sendScreen(this, getClass().getSimpleName());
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

    private class LoginButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Read exactly as typed, with no trimming or checks, so empty values still go to the
            // server and fail there.
            String email = emailAddressET.getText().toString();
            String password = passwordET.getText().toString();

            new UIELoginAsyncTask(email, password).execute();
        }
    }

    /**
     * Exchanges the open Facebook session's access token for an API login, then refreshes member
     * info, both inside call. It is started only from onCreate, which has already set RESULT_OK.
     */
    private class AuthenticateFacebookAsyncTask extends AsyncTask<Void> {

        /**
         * A separate dialog that hides the activity's mDialog within this task.
         */
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.app_name), getString(R.string.activity_login_logging_in));
        }

        @Override
        public Void call() throws Exception {
            // Session.getActiveSession() is expected to be open here, because the task runs only
            // after FacebookHelper.isLoggedIn returned true.
            AuthHelper.authenticateFacebook(LoginActivity.this, ApiParam.getAuthenticationUrl(((TwenteEnschedeApplication) getApplication()).getBaseUrl()),
                    ((TwenteEnschedeApplication) getApplication()).getApiKey(), Session.getActiveSession().getAccessToken());
            mApiHelper.updateMemberInfo();
            return null;
        }

        @Override
        protected void onException(Exception e) {
            mDialog.dismiss();
            // The activity stays open, with its result already set to RESULT_OK by onCreate.
            Logger.log(LoginActivity.this, e);
        }

        @Override
        protected void onSuccess(Void t) {
            mDialog.dismiss();
            // The follow-up task is started before finish and is not awaited; its failures are
            // only logged.
            new UpdateInfoAsyncTask().execute();
            finish();
        }
    }

    /**
     * Logs in with e-mail and password and refreshes member info in call. The dialog is dismissed
     * once, in onFinally, for both outcomes, so onSuccess and onException leave it alone.
     */
    private class UIELoginAsyncTask extends AsyncTask<Void> {

        private ProgressDialog mDialog;
        private String mEmail;
        private String mPassword;

        UIELoginAsyncTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            mDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.app_name), getString(R.string.activity_login_logging_in));
        }

        @Override
        public Void call() throws Exception {
            AuthHelper.authenticate(LoginActivity.this, ApiParam.getAuthenticationUrl(((TwenteEnschedeApplication) getApplication()).getBaseUrl()),
                    ((TwenteEnschedeApplication) getApplication()).getApiKey(), mEmail, mPassword);
            // Runs only when authenticate returned without throwing; an exception from either call
            // goes to onException.
            mApiHelper.updateMemberInfo();
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            Analytics.sendEvent(LoginActivity.this, "Login", "Account", getIntent().getStringExtra(EXTRA_SOURCE), null);

            new UpdateInfoAsyncTask().execute();
            // Replaces the RESULT_CANCELED set in onCreate before finishing, so the caller sees
            // the login.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onException(Exception e) {
            Logger.log(LoginActivity.this, e);
            // The toast shows the same general failure message for any exception, and the
            // exception itself only goes to the log.
            onUIELoginFailed();
        }

        @Override
        protected void onFinally() {
            mDialog.dismiss();
        }
    }

    /**
     * Refreshes friends, followers and follows in that order. An exception stops the remaining
     * updates and is only logged.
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
            Logger.log(LoginActivity.this, e);
        }
    }

    private class CancelButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Leaves the result as set so far: RESULT_CANCELED unless a login branch already
            // changed it.
            onBackPressed();
        }
    }


}
