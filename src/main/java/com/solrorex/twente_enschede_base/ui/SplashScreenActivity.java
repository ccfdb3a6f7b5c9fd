/*
 * Runs a start-up screen that starts UpdateDataService to fill local data while offering Facebook
 * login, account login, registration or skipping. The service answers with a local "dataupdated"
 * broadcast whose integer "result" extra sets one of three loading flags, and finishIfNecessary
 * then finishes, hides the loading view or shows the retry panel. Each login route sets mLoginDone
 * and finishes only if mLoadingDone is already set; otherwise finishIfNecessary closes the screen
 * when the result arrives. Whichever of loading and the login choice completes last therefore
 * closes the activity. The overridden finish writes the preference flags and picks RESULT_OK or
 * RESULT_CANCELED from mLoadingDone.
 */
package com.solrorex.twente_enschede_base.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.solrorex.kama.exceptions.status.UnauthorizedKamaException;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.UpdateDataService;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.ui.widget.FBLoginButton;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.LoginExpandableTitleView;
import com.solrorex.twente_enschede_base.utils.FacebookHelper;
import com.solrorex.twente_enschede_base.utils.LoginHelper;

/**
 * Activity that checks and fills the cache and tells its caller whether or not
 * this data was loaded.
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener,
        Session.StatusCallback, FacebookHelper.FacebookSessionChangeListener, LoginExpandableTitleView.LoginListener, LoginHelper.LoginStatusChangeListener {
    /**
     * Request code for RegisterActivity; onActivityResult acts only on results that carry this
     * value.
     */
    private static final int REQUEST_REGISTER = 2389;
    /**
     * Preference key that finish sets to true once loading is done; shouldShow reads it to decide
     * whether this screen is needed.
     */
    public static final String FIRSTLOADINGDONE = "firstloadingdone3";
    /**
     * Preference key that finish sets to true when a login or registration completed; this class
     * only writes it.
     */
    public static final String LOGINDONE = "logindone";
    private FBLoginButton mFacebookLoginButton;
    private View mLoadingHolder;
    private Button mRetryButton;
    private View mErrorHolder;
    private DatabaseHelper mDatabaseHelper;
    private SplashBroadcastReceiver mBroadcastReceiver;
    /**
     * Outcome flags set by the broadcast receiver; finishIfNecessary tests them in the order done,
     * failed, unrecoverable, so the success flag takes precedence over both failure flags.
     */
    private boolean mLoadingDone = false;
    private boolean mLoadingFailed = false;
    private boolean mLoadingFailedUnrecoverable = false;
    private View mDarkOverlay;
    private View mSkipLoginButton;
    private LoginExpandableTitleView mAccountLoginETV;
    private ProgressDialog mProgressDialog;
    /**
     * Set by each login route (Facebook, account, registration); together with mLoginSkipped it is
     * what the screen waits for once loading has finished.
     */
    private boolean mLoginDone;
    private boolean mLoginSkipped;
    /**
     * Facebook SDK helper that receives each lifecycle callback of this activity (create, resume,
     * pause, destroy, save state, activity result), so session changes reach call.
     */
    private UiLifecycleHelper mUiHelper;
    /**
     * Maps the service's integer result onto the loading flags, then re-evaluates the screen.
     */
    private class SplashBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1; a value that matches none of the three constants leaves
            // every flag unchanged before finishIfNecessary runs.
            int result = intent.getIntExtra("result", -1);

            switch (result) {
                case UpdateDataService.BROADCAST_EXTRA_SUCCESS:
                    mLoadingDone = true;
                    break;
                case UpdateDataService.BROADCAST_EXTRA_FAILURE:
                    mLoadingFailed = true;
                    break;
                case UpdateDataService.BROADCAST_EXTRA_UNRECOVERABLE_FAILURE:
                    mLoadingFailedUnrecoverable = true;
                    break;
            }
            finishIfNecessary();
        }
    }

    /**
     * Returns true unless both the first-load preference is set and the ApiHelper for the
     * application's base URL and API key reports authentication; for example, first load done but
     * not authenticated gives true. The application context must be a TwenteEnschedeApplication,
     * or the casts throw.
     */
    public static boolean shouldShow(Context context) {
        boolean onboardingDone = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIRSTLOADINGDONE, false);
        boolean authenticated = ApiHelper.getInstance(context, ((TwenteEnschedeApplication) context.getApplicationContext()).getBaseUrl(),
                ((TwenteEnschedeApplication) context.getApplicationContext()).getApiKey()).isAuthenticated();

       return (!onboardingDone || !authenticated);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        Analytics.sendScreen(this, "Splashscreen");

        // Runs first so the listeners and mProgressDialog exist before the service or Facebook
        // callbacks can touch them.
        setupViews();

        //Start getting data
        Intent intent = new Intent(this, UpdateDataService.class);
        startService(intent);
        
        mBroadcastReceiver = new SplashBroadcastReceiver();
        // Registered here for the "dataupdated" action only and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("dataupdated"));

        mDatabaseHelper = DatabaseHelper.getHelper(this);

        // This activity is the Session.StatusCallback, so session state changes arrive in call.
        mUiHelper = new UiLifecycleHelper(this, this);
        mUiHelper.onCreate(savedInstanceState);

        Session session = Session.getActiveSession();
        // A session that is already open or closed at start-up is handled like a fresh state
        // change, with no exception passed.
        if (session != null && (session.isOpened() || session.isClosed())) {
            call(session, session.getState(), null);
        }

    }

    /**
     * Looks up the layout's views and registers this activity as click listener for the retry and
     * skip buttons and as login listener for the account view. The progress dialog is created here
     * but only the login routes show it.
     */
    private void setupViews() {
        mDarkOverlay = findViewById(R.id.activity_splash_darkoverlay);
        mErrorHolder = findViewById(R.id.activity_splash_error);
        mLoadingHolder = findViewById(R.id.activity_splash_loading);
        
        mRetryButton = (Button) findViewById(R.id.activity_splash_button);
        mRetryButton.setOnClickListener(this);
            
        mFacebookLoginButton = (FBLoginButton) findViewById(R.id.activity_splash_fbloginbutton);
        // The Facebook login asks for the read permissions defined in FacebookHelper.
        mFacebookLoginButton.setReadPermissions(FacebookHelper.READPERMISSIONS);
        
        mAccountLoginETV = (LoginExpandableTitleView) findViewById(R.id.activity_splash_accountloginbutton);
        mAccountLoginETV.setLoginListener(this);
        
        mSkipLoginButton = findViewById(R.id.activity_splash_skiploginbutton);
        mSkipLoginButton.setOnClickListener(this);
        
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.activity_login_logging_in));
    }

    @Override
    public void onClick(View view) {
        // A retry resets the views and the failure flag and restarts the service, so the next
        // result alone decides what finishIfNecessary shows.
        if (view == mRetryButton) {
            mLoadingFailed = false;
            mDarkOverlay.setVisibility(View.GONE);
            mLoadingHolder.setVisibility(View.VISIBLE);
            mErrorHolder.setVisibility(View.GONE);
            
            Intent intent = new Intent(this, UpdateDataService.class);
            startService(intent);
            
        } else if (view == mSkipLoginButton) {
            // Skipping hides all login controls. If loading is already done the screen closes now;
            // otherwise finishIfNecessary closes it when the result arrives.
            Analytics.sendEvent(this, "Splashscreen", "Skip", null, null);
            
            mLoginSkipped = true;
            
            mFacebookLoginButton.setVisibility(View.GONE);
            mAccountLoginETV.setVisibility(View.GONE);
            mSkipLoginButton.setVisibility(View.GONE);
            
            if (mLoadingDone) {
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mDatabaseHelper == null) {
            mDatabaseHelper = DatabaseHelper.getHelper(this);
        }
        
        mUiHelper.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the Facebook SDK can handle its own login results. Only
        // REQUEST_REGISTER with RESULT_OK is handled below; any other result code leaves the login
        // controls visible.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == Activity.RESULT_OK) {
                Analytics.sendEvent(this, "Account", "Register", null, null);
                Analytics.sendEvent(this, "Splashscreen", "Register", null, null);
                
                // A successful registration counts as a login, so finish later stores LOGINDONE.
                mLoginDone = true;
                
                mFacebookLoginButton.setVisibility(View.GONE);
                mAccountLoginETV.setVisibility(View.GONE);
                mSkipLoginButton.setVisibility(View.GONE);
            
                if (mLoadingDone) {
                    this.finish();
                }
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so later service broadcasts don't reach a
        // destroyed activity. The dialog is dismissed so its window is not leaked.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        mUiHelper.onDestroy();
        mProgressDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    /**
     * Synchronized on the activity. Example: if success arrives before the user has chosen a login
     * route, only the loading view is hidden and the login controls stay, so a later login or skip
     * calls finish.
     */
    private synchronized void finishIfNecessary() {
        if (mLoadingDone) {
            /* Successfully loaded data */
            if (mLoginDone || mLoginSkipped) {
                this.finish();
            } else {
                mLoadingHolder.setVisibility(View.GONE);
            }
        } else if (mLoadingFailed) {
            // Shows the overlay and the error panel with the retry button; mLoadingDone stays
            // false, so no login route can finish the activity yet.
            mDarkOverlay.setVisibility(View.VISIBLE);
            
            mLoadingHolder.setVisibility(View.GONE);
            mErrorHolder.setVisibility(View.VISIBLE);
            
        } else if (mLoadingFailedUnrecoverable) {
            Toast.makeText(this, "Interne serverfout", Toast.LENGTH_LONG).show();
            
            /* Failed hard */
            mLoadingDone = true;
            if (mLoginDone || mLoginSkipped) {
                this.finish();
            } else {
                mLoadingHolder.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Passes the session change, the application's base URL and API key, and this activity as
        // listener to FacebookHelper, which reports back through this activity's listener methods.
        final String baseUrl = ((TwenteEnschedeApplication) getApplication()).getBaseUrl();
        final String apiKey = ((TwenteEnschedeApplication) getApplication()).getApiKey();
        FacebookHelper.onSessionStateChanged(session, state, exception, this, ApiHelper.getInstance(this, baseUrl, apiKey), baseUrl, apiKey, this);
    }

    @Override
    public void onSessionOpened() {
        Logger.log(this, "Session Opened");
        // Shows the dialog and hides the login choices until onFacebookAuthenticated or
        // onException dismisses the dialog.
        mProgressDialog.show();
        
        mFacebookLoginButton.setVisibility(View.GONE);
        mAccountLoginETV.setVisibility(View.GONE);
        mSkipLoginButton.setVisibility(View.GONE);
    }

    @Override
    public void onFacebookAuthenticated() {
        Logger.log(this, "FB Authenticated");
        
        Analytics.sendEvent(this, "Login", "Facebook", "Splashscreen", null);
        Analytics.sendEvent(this, "Splashscreen", "Login", "Facebook", null);
        
        mProgressDialog.dismiss();
        
        // If loading is still running, finishIfNecessary closes the screen later because
        // mLoginDone is now set.
        mLoginDone = true;
        
        if (mLoadingDone) {
            this.finish();
        }
    }

    @Override
    public void onCancelled() {
        Logger.log(this, "Cancelled");
    }

    @Override
    public void onException(Exception e) {
        mProgressDialog.dismiss();
        // Brings back the controls that onSessionOpened hid, so the user can log in or skip.
        mFacebookLoginButton.setVisibility(View.VISIBLE);
        mAccountLoginETV.setVisibility(View.VISIBLE);
        mSkipLoginButton.setVisibility(View.VISIBLE);
        
        // A credential mismatch (UnauthorizedKamaException) gets a short toast; any other
        // exception is only logged.
        if (e instanceof UnauthorizedKamaException) {
            Toast.makeText(this, R.string.activity_splash_usernamepassworddontmatch, Toast.LENGTH_SHORT).show();
        } else {
            Logger.log(this, e);
        }
    }

    @Override
    public void onLoginButtonClicked(String username, String password) {
        // Starts the asynchronous account login with this activity as status listener; onLoggedIn
        // dismisses the dialog on success.
        LoginHelper.asyncLogin(this, ((TwenteEnschedeApplication) getApplication()).getBaseUrl(), ((TwenteEnschedeApplication) getApplication()).getApiKey(), username, password, this);
        mProgressDialog.show();
    }

    @Override
    public void onRegisterButtonClicked() {
        Intent i = new Intent(this, RegisterActivity.class);
        // The result returns in onActivityResult under REQUEST_REGISTER.
        startActivityForResult(i, REQUEST_REGISTER);
    }

    @Override
    public void onLoggedIn() {
        Analytics.sendEvent(this, "Login", "Account", "Splashscreen", null);
        Analytics.sendEvent(this, "Splashscreen", "Login", "Account", null);
        
        mProgressDialog.dismiss();
        
        mLoginDone = true;
        
        if (mLoadingDone) {
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Every finish call in this class goes through this override, so the result code and the
        // preference flags are written in one place; commit writes them synchronously before the
        // activity closes.
        if (mLoginDone) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SplashScreenActivity.LOGINDONE, true).commit();
        }
        
        // Example: loading succeeded and login was skipped, so the result is RESULT_OK,
        // FIRSTLOADINGDONE becomes true and LOGINDONE is left as it was. If loading is not done
        // (for example, closed while the error panel shows), the caller gets RESULT_CANCELED and
        // FIRSTLOADINGDONE is not set.
        if (mLoadingDone) {
            setResult(RESULT_OK);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SplashScreenActivity.FIRSTLOADINGDONE, true).commit();
        } else {
            setResult(RESULT_CANCELED);
        }
        
        super.finish();
    }
}
