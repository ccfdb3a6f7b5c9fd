/*
 * Shows a single AppPage passed in the fragment arguments: its title, an image sized to its view,
 * its HTML content, and links to its sub-pages. The sub-pages are fetched asynchronously by id and
 * returned to onAppPagesRetrieved. Tapping a link is forwarded to the host activity, which must
 * implement OnAppPageClickListener.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.stan.utils.Logger;
import com.solrorex.stan.utils.StringUtils;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.AppPage;
import com.solrorex.twente_enschede_base.api.objects.helpers.AppPageHelper;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.ImageUtils;

import java.util.Iterator;
import java.util.List;

public class AppPageFragment extends BaseFragment implements AppPageHelper.OnAppPagesRetrievedListener {
	/**
	 * Argument key under which a Serializable AppPage must be stored; it is read in
	 * onActivityCreated.
	 */
	public static final String ARGUMENT_APPPAGE = "apppage";

	private UIETextView mTitleTV;
	private SimpleNetworkImageView mSimpleImageView;
	private UIETextView mDescriptionTV;
	private ViewGroup mDetailsHolder;
	private OnAppPageClickListener mListener;
	private AppPage mAppPage;

	@Override
	public String getAnalyticsName() {
		return "App Page";
	}

	/**
	 * Depends on mAppPage, which is set in onActivityCreated; BaseFragment calls this from
	 * onResume, which comes later.
	 */
	@Override
	public String getTitle() {
		return mAppPage.getTitle();
	}

	@Override
	protected String getSubtitle() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// OnAppPageClickListener.
		mListener = (OnAppPageClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apppage, container, false);

		mTitleTV = (UIETextView) view.findViewById(R.id.fragment_apppage_titletv);
		mSimpleImageView = (SimpleNetworkImageView) view.findViewById(R.id.fragment_apppage_simpleimageview);
		mDescriptionTV = (UIETextView) view.findViewById(R.id.fragment_apppage_descriptiontv);
		mDetailsHolder = (ViewGroup) view.findViewById(R.id.fragment_apppage_detailsholder);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here, after onCreateView has bound the views, so the handle methods can fill them.
		mAppPage = (AppPage) getArguments().getSerializable(ARGUMENT_APPPAGE);

		handleTitle();
		handleImage();
		handleDescription();
		findSubAppPages();
	}

	private void handleTitle() {
		Logger.log(getActivity(), mAppPage.getTitle());
		mTitleTV.setText(mAppPage.getTitle());
	}

	/**
	 * The resized image URL needs the view's pixel size. A width of 0 means no layout yet, so the
	 * request waits for the first pre-draw, and the listener removes itself so it runs only once.
	 */
	private void handleImage() {
		if (mSimpleImageView.getWidth() != 0) {
			mSimpleImageView.setImageUrl(ImageUtils.getResizedUIEUrlFromPx(mAppPage.getImageUrl(),
					mSimpleImageView.getWidth(), mSimpleImageView.getHeight()));
		} else {
			mSimpleImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					mSimpleImageView.getViewTreeObserver().removeOnPreDrawListener(this);
					mSimpleImageView.setImageUrl(ImageUtils.getResizedUIEUrlFromPx(mAppPage.getImageUrl(),
							mSimpleImageView.getWidth(), mSimpleImageView.getHeight()));
					return true;
				}
			});
		}
	}

	private void handleDescription() {
		// Content is set even when absent; the view is then hidden for null or empty content.
		boolean hasContent = !StringUtils.isNullOrEmpty(mAppPage.getContent());

		mDescriptionTV.setText(Html.fromHtml(mAppPage.getContent()));
		mDescriptionTV.setVisibility(hasContent ? View.VISIBLE : View.GONE);
	}

	private void findSubAppPages() {
		AppPageHelper.asyncRequestAppPages(getActivity(), mAppPage.getId(), this);
	}

	@Override
	public void onAppPagesRetrieved(List<AppPage> appPages) {
		// A null or empty result hides the details holder.
		boolean hasSubAppPages = appPages != null && !appPages.isEmpty();
		mDetailsHolder.setVisibility(hasSubAppPages ? View.VISIBLE : View.GONE);

		if (hasSubAppPages) {
			// Removes existing links so that a repeated callback does not add duplicates.
			mDetailsHolder.removeAllViews();

			for (Iterator<AppPage> iterator = appPages.iterator(); iterator.hasNext(); ) {
				AppPage subAppPage = iterator.next();

				View view = getSubAppPageView(subAppPage);
				mDetailsHolder.addView(view);

				// Every link except the last hides its bottom divider: with three sub-pages, the
				// first two hide it and the third keeps it.
				if (iterator.hasNext()) {
					view.findViewById(R.id.view_link_apppage_bottomdivider).setVisibility(View.GONE);
				}
			}
		}
	}

	private View getSubAppPageView(AppPage subAppPage) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_link_apppage, mDetailsHolder, false);
		UIETextView titleTV = (UIETextView) view.findViewById(R.id.view_link_apppage_titletv);

		titleTV.setText(subAppPage.getTitle());
		view.setOnClickListener(new AppPageOnClickListener(subAppPage));

		return view;
	}

	public interface OnAppPageClickListener {
		public void onViewAppPageClicked(AppPage appPage);
	}

	private class AppPageOnClickListener implements View.OnClickListener {
		/**
		 * Holds the sub-page for this link; it is separate from the fragment's own mAppPage.
		 */
		private AppPage mAppPage;

		public AppPageOnClickListener(AppPage subAppPage) {
			mAppPage = subAppPage;
		}

		@Override
		public void onClick(View view) {
			mListener.onViewAppPageClicked(mAppPage);
		}
	}
}
