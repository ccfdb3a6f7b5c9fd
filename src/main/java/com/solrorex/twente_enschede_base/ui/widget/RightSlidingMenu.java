/*
 * Builds a slide-out account menu: a header text plus a list whose rows are string resource IDs.
 * An inner adapter draws the rows and an inner click listener passes taps to one
 * OnRightSlidingMenuItemClickListener. Construction fills two fixed ID lists, inflates the layout,
 * wires the list and calls updateViews. updateViews asks ApiHelper whether the user is
 * authenticated and gives the adapter either the anonymous or the logged-in list. The loaded
 * member is cached in me and used for the header and for the row text of item 0.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.helpers.MemberHelper;
import com.solrorex.twente_enschede_base.ui.widget.components.UIERightSlidingMenuRow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RightSlidingMenu extends LinearLayout {

	private TextView mHeaderTV;
	/**
	 * Item value that setText draws as the member's display name instead of a string resource, and
	 * that the click listener also sends to onLogout.
	 */
	private static final int LOGGEDIN_NAME = 0;
	/**
	 * Row IDs shown when not authenticated; setContent stores this same list object in the
	 * adapter.
	 */
	private final List<Integer> mAnonymousContent = new ArrayList<Integer>();
	private final List<Integer> mLoggedInContent = new ArrayList<Integer>();

	private RightSlidingMenuListAdapter mRightSlidingMenuListAdapter;
	private OnRightSlidingMenuItemClickListener mOnRightSlidingMenuItemClickListener;

	/**
	 * Member loaded in updateViews; it is null until a load succeeds and keeps its earlier value
	 * if a later load throws.
	 */
	private Member me;

	/**
	 * Gets one callback per kind of menu row; the click listener calls it without a null check, so
	 * it must be set before any row is tapped.
	 */
	public interface OnRightSlidingMenuItemClickListener {
		void onMenuLoginClicked();

		void onMenuRegisterClicked();

		void onAboutClicked();

		void onMyListClicked();

		void onLogout();

		void onMyEventsClicked();

		void onMyInterestsClicked();

		void onSuggestedForMeClicked();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RightSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RightSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RightSlidingMenu(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Both variants give anonymous users the same three rows; only the logged-in list differs.
		// The lists must be filled before updateViews below hands one of them to the adapter.
		if (getResources().getBoolean(R.bool.isEnschede)) {
			mAnonymousContent.addAll(Arrays.asList(R.string.rightslidingmenu_login,
					R.string.rightslidingmenu_register,
					R.string.rightslidingmenu_about));
			mLoggedInContent.addAll(Arrays.asList(R.string.fragment_account_logout,
					R.string.rightslidingmenu_about));
		} else {
			mAnonymousContent.addAll(Arrays.asList(R.string.rightslidingmenu_login,
					R.string.rightslidingmenu_register,
					R.string.rightslidingmenu_about));
			mLoggedInContent.addAll(Arrays.asList(R.string.rightslidingmenu_suggestedforme,
					R.string.rightslidingmenu_myevents,
					R.string.rightslidingmenu_myinterests,
					R.string.rightslidingmenu_mylist,
					R.string.fragment_account_logout,
					R.string.rightslidingmenu_about));
		}

		// Inflating into this makes the layout's views children of the menu so setupViews can find
		// them by ID; the order inflate, setupViews, updateViews matters because updateViews uses
		// mHeaderTV and the adapter.
		LayoutInflater.from(getContext()).inflate(R.layout.slidingmenu, this);
		setupViews();
		updateViews();
	}

	private void setupViews() {
		mHeaderTV = (TextView) findViewById(R.id.slidingmenu_header);

		final ListView listview = (ListView) findViewById(R.id.slidingmenu_list);
		mRightSlidingMenuListAdapter = new RightSlidingMenuListAdapter(getContext());
		listview.setAdapter(mRightSlidingMenuListAdapter);
		listview.setOnItemClickListener(new RightSlidingMenuOnItemClickListener());
	}

	public void setOnRightSlidingMenuItemClickListener(
	OnRightSlidingMenuItemClickListener onRightSlidingMenuItemClickListener) {
		mOnRightSlidingMenuItemClickListener = onRightSlidingMenuItemClickListener;
	}

	public void updateViews() {
		// Authentication state comes from the ApiHelper instance built with the application's base
		// URL and API key, so the application context must be a TwenteEnschedeApplication or the
		// cast throws.
		final boolean isAuthenticated = ApiHelper.getInstance(getContext(), ((TwenteEnschedeApplication) getContext().getApplicationContext()).getBaseUrl(), ((TwenteEnschedeApplication) getContext().getApplicationContext()).getApiKey()).isAuthenticated();
		if (isAuthenticated) {
			try {
				// A SQLException is logged and swallowed; updateLoggedInViews still runs and falls
				// back to the anonymous header while me is null.
				me = MemberHelper.getMe(getContext());
			} catch (SQLException ex) {
				Logger.log(getContext(), ex);
			}

			updateLoggedInViews();
		} else {
			updateAnonymousViews();
		}
	}

	private void updateAnonymousViews() {
		mHeaderTV.setText(R.string.rightslidingmenu_header_anonymous);
		mRightSlidingMenuListAdapter.setContent(mAnonymousContent);
	}

	/**
	 * The header is a format string filled with the member's first name; the list switches to the
	 * logged-in rows even when no member could be loaded.
	 */
	private void updateLoggedInViews() {
		if (me != null) {
			mHeaderTV.setText(getResources().getString(R.string.rightslidingmenu_header_loggedin, me.getFirstName()));
		} else {
			mHeaderTV.setText(R.string.rightslidingmenu_header_anonymous);
		}
		mRightSlidingMenuListAdapter.setContent(mLoggedInContent);
	}

	private class RightSlidingMenuOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is a boxed Integer; comparing it with the int constants below unboxes it,
			// so == compares values, not references.
			final Integer i = (Integer) parent.getItemAtPosition(position);

			if (i == R.string.rightslidingmenu_login) {
				mOnRightSlidingMenuItemClickListener.onMenuLoginClicked();
			} else if (i == R.string.rightslidingmenu_register) {
				mOnRightSlidingMenuItemClickListener.onMenuRegisterClicked();
			} else if (i == R.string.rightslidingmenu_about) {
				mOnRightSlidingMenuItemClickListener.onAboutClicked();
			} else if (i == LOGGEDIN_NAME) {
				mOnRightSlidingMenuItemClickListener.onLogout();
			} else if (i == R.string.rightslidingmenu_mylist) {
				mOnRightSlidingMenuItemClickListener.onMyListClicked();
			} else if (i == R.string.fragment_account_logout) {
				mOnRightSlidingMenuItemClickListener.onLogout();
			} else if (i == R.string.rightslidingmenu_myinterests) {
				mOnRightSlidingMenuItemClickListener.onMyInterestsClicked();
			} else if (i == R.string.rightslidingmenu_myevents) {
				mOnRightSlidingMenuItemClickListener.onMyEventsClicked();
			} else if (i == R.string.rightslidingmenu_suggestedforme) {
				mOnRightSlidingMenuItemClickListener.onSuggestedForMeClicked();
			}
		}
	}

	/**
	 * Adapter over a list of string resource IDs; getCount is 0 until setContent is first called,
	 * so the list shows empty before any content is set.
	 */
	private class RightSlidingMenuListAdapter extends BaseAdapter {
		private final Context mContext;
		private List<Integer> mContent;

		private RightSlidingMenuListAdapter(Context pContext) {
			mContext = pContext;
		}

		/**
		 * Stores the given list by reference and tells the ListView to query count and rows again.
		 */
		public void setContent(List<Integer> pContent) {
			mContent = pContent;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mContent == null ? 0 : mContent.size();
		}

		@Override
		public Integer getItem(int position) {
			return mContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as IDs, so an ID refers to a different row once the content list is
			// swapped.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call; convertView is not reused.
			final UIERightSlidingMenuRow uiElementRightSlidingMenuRow = new UIERightSlidingMenuRow(mContext);
			uiElementRightSlidingMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_dark);

			setText(uiElementRightSlidingMenuRow, position);
			setImage(uiElementRightSlidingMenuRow, position);

			return uiElementRightSlidingMenuRow;
		}

		private void setText(UIERightSlidingMenuRow uiElementRightSlidingMenuRow, int position) {
			final String content;
			// Item 0 shows the member's display name, or an empty string while me is null; any
			// other item is looked up as a string resource.
			if (getItem(position) == LOGGEDIN_NAME) {
				content = me != null ? me.getDisplayName() : "";
			} else {
				content = getResources().getString(getItem(position));
			}

			uiElementRightSlidingMenuRow.setText(content);
		}

		private void setImage(UIERightSlidingMenuRow uiElementRightSlidingMenuRow, int position) {
			final Integer i = getItem(position);
			final int icon;
			// Maps each known resource ID to an icon; the login and logout rows share the same
			// icon.
			if (i == R.string.rightslidingmenu_login) {
				icon = R.drawable.login_medium_white;
			} else if (i == R.string.rightslidingmenu_register) {
				icon = R.drawable.register_medium_white;
			} else if (i == R.string.rightslidingmenu_about) {
				icon = R.drawable.information_medium_white;
			} else if (i == R.string.rightslidingmenu_mylist) {
				icon = R.drawable.mylist_medium_white;
			} else if (i == R.string.fragment_account_logout) {
				icon = R.drawable.login_medium_white;
			} else if (i == R.string.rightslidingmenu_myinterests) {
				icon = R.drawable.tag_medium_white;
			} else if (i == R.string.rightslidingmenu_myevents) {
				icon = R.drawable.event_medium_white;
			} else if (i == R.string.rightslidingmenu_suggestedforme) {
				icon = R.drawable.spotlight_medium_white;
			} else {
				// -1 marks no match, and the row is then left without an image set.
				icon = -1;
			}

			if (icon != -1) {
				uiElementRightSlidingMenuRow.setImage(icon);
			}
		}
	}
}
