/*
 * Runs login as two chained background tasks. The first authenticates against the URL derived from
 * the base URL and refreshes member info. Only when it succeeds does the second refresh friends,
 * followers and follows. The listener gets onLoggedIn once both stages succeed, or onException
 * from the stage that fails; after a failure in the first stage the second never starts.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;

import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.ApiParam;

public class LoginHelper {

	public static void asyncLogin(Context context, String baseUrl, String apiKey, String email, String password,
				LoginStatusChangeListener listener) {
		new UIELoginAsyncTask(context, baseUrl, apiKey, email, password, listener).execute();
	}


	private static class UIELoginAsyncTask extends AsyncTask<Void> {

		private Context mContext;
		private String mBaseUrl;
		private String mApiKey;
		private String mEmail;
		private String mPassword;
		private LoginStatusChangeListener mListener;

		public UIELoginAsyncTask(Context context, String baseUrl, String apiKey, String email, String password,
				LoginStatusChangeListener listener) {
			mContext = context;
			mBaseUrl = baseUrl;
			mApiKey = apiKey;
			mEmail = email;
			mPassword = password;
			mListener = listener;
		}


		@Override
		protected void onPreExecute() {
			Logger.log(mContext, "Logging in...");
		}

		@Override
		public Void call() throws Exception {
			AuthHelper.authenticate(mContext, ApiParam.getAuthenticationUrl(mBaseUrl), mApiKey, mEmail, mPassword);
			// Member info is refreshed in the same call as authentication, so a failure in either
			// is reported through onException and stops the chain.
			ApiHelper.getInstance(mContext, mBaseUrl, mApiKey).updateMemberInfo();
			return null;
		}

		@Override
		protected void onSuccess(Void result) {
			Logger.log(mContext, "Updating info..");
			// The ApiHelper is fetched again with the same context, base URL and key instead of
			// being kept from call().
			new UpdateInfoAsyncTask(ApiHelper.getInstance(mContext, mBaseUrl, mApiKey), mListener).execute();
		}

		@Override
		protected void onException(Exception e) {
			// The listener is dereferenced here and in the second task, so it must not be null.
			mListener.onException(e);
		}

	}


	private static class UpdateInfoAsyncTask extends AsyncTask<Void> {

		private ApiHelper mApiHelper;
		private LoginStatusChangeListener mListener;

		public UpdateInfoAsyncTask(ApiHelper apiHelper, LoginStatusChangeListener listener) {
			mApiHelper = apiHelper;
			mListener = listener;
		}

		@Override
		public Void call() throws Exception {
			mApiHelper.updateFriends();
			mApiHelper.updateFollowers();
			mApiHelper.updateFollows();
			return null;
		}

		@Override
		protected void onSuccess(Void t) {
			mListener.onLoggedIn();
		}

		@Override
		protected void onException(Exception e) {
			mListener.onException(e);
		}

	}


	public interface LoginStatusChangeListener {

		void onLoggedIn();

		void onException(Exception exception);

	}


}
