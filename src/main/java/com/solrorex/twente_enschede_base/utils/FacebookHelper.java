/*
 * Wraps the Facebook SDK's static active Session and turns its state changes into API
 * authentication. Screens forward each session callback to onSessionStateChanged, along with their
 * ApiHelper, base url, api key and listener. An OPENED state triggers a background token exchange
 * and member update, while the closed states report failure or cancellation. isLoggedIn and
 * getActiveSession read the same active session that logout closes.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.ApiParam;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook login shared by the splash screen, the login screen and the register screen. An opened
 * session is traded for an API login; the caller hears back through its
 * FacebookSessionChangeListener.
 */
public class FacebookHelper {

	/**
	 * Only the e-mail permission is requested. Arrays.asList gives a fixed-size list.
	 */
	public static final List<String> READPERMISSIONS = Arrays.asList("email");

	/**
	 * The context is not used.
	 */
	public static boolean isLoggedIn(Context context) {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public static Session getActiveSession() {
		return Session.getActiveSession();
	}

	public static void logout(Session session) {
		// Also clears the cached token, so the next login starts from scratch.
		session.closeAndClearTokenInformation();
	}

	/**
	 * On OPENED: onSessionOpened, then the session's token is sent to the API's authenticate url
	 * and the member info is updated in the background, ending in onFacebookAuthenticated or
	 * onException. On CLOSED or CLOSED_LOGIN_FAILED: onException with the given exception, or
	 * onCancelled without one. Other states are ignored.
	 */
	public static void onSessionStateChanged(final Session session, SessionState state, Exception exception,
			final Context context, final ApiHelper apiHelper, final String baseUrl, final String apiKey,
			final FacebookSessionChangeListener listener) {
		if (state == SessionState.OPENED) {
			// Called before the background work starts, so a screen can show progress while
			// authenticating.
			listener.onSessionOpened();

			new AsyncTask<Void>() {

				@Override
				public Void call() throws Exception {
					// Authentication must finish before updateMemberInfo runs. If it throws, the
					// member info is not updated and the listener gets onException.
					AuthHelper.authenticateFacebook(context, ApiParam.getAuthenticationUrl(baseUrl), apiKey, session.getAccessToken());
					apiHelper.updateMemberInfo();
					return null;
				}

				@Override
				protected void onSuccess(Void result) {
					listener.onFacebookAuthenticated();
				}

				@Override
				protected void onException(Exception e) {
					listener.onException(e);
				}

			}.execute();
		} else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
			if (exception != null) {
				listener.onException(exception);
			} else {
				listener.onCancelled();
			}
		}
	}


	public interface FacebookSessionChangeListener {

		void onSessionOpened();

		void onFacebookAuthenticated();

		void onCancelled();

		void onException(Exception exception);

	}

}
