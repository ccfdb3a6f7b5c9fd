/*
 * Base class for the app's fragments. It sends an analytics screen name on create, pushes the
 * title and subtitle to MainActivity on resume, and hides the keyboard on pause. It also gives
 * access to the application, the API helper and the sliding menu.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.widget.LeftSlidingMenu;

public abstract class BaseFragment extends Fragment {
	public abstract String getAnalyticsName();
	protected abstract String getSubtitle();
	public abstract String getTitle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getAnalyticsName is called here, before any views exist, so implementations must not
		// depend on views or arguments.
		Analytics.sendScreen(getActivity(), getAnalyticsName());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Titles are set only when the host is a MainActivity; other hosts skip this step.
		if (getActivity() != null && (getActivity() instanceof MainActivity)) {
			((MainActivity) getActivity()).setTitles(getTitle(), getSubtitle());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the fragment's root view for the window token, so it needs a view that is still
		// present at pause.
		hideKeyboard(getView());
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Throws the checked exception when the fragment is detached; a host other than MainActivity
	 * causes a ClassCastException instead.
	 */
	public LeftSlidingMenu getLeftSlidingMenu() throws LeftSlidingMenuUnavailableException {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity == null)
			throw new LeftSlidingMenuUnavailableException();

		return mainActivity.getLeftSlidingMenu();
	}

	/**
	 * Requests the helper from the application's base URL and API key on each call.
	 */
	protected ApiHelper getApiHelper() {
		return ApiHelper
			.getInstance(
				getActivity(),
				getTwenteEnschedeApplication().getBaseUrl(),
				getTwenteEnschedeApplication().getApiKey());
	}

	public void onException(Exception exception) {
		Logger.log(getActivity(), exception);
	}

	/**
	 * A non-static inner class, so it can only be created through a BaseFragment instance.
	 */
	public class LeftSlidingMenuUnavailableException extends Exception {
	}

	public TwenteEnschedeApplication getTwenteEnschedeApplication() {
		return (TwenteEnschedeApplication) getActivity().getApplication();
	}

	/**
	 * @return If this app is the Twente app, or not.
	 */
	protected boolean isTwenteApp() {
		// Reads the isTwente boolean resource.
		return getActivity().getResources().getBoolean(R.bool.isTwente);
	}

}
