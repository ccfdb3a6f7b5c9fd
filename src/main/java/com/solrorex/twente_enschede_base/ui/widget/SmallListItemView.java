/*
 * Inflates a list-item layout into a vertical container with a selector background and exposes
 * setters for a title, subtitle, third text line and an optional score label. Its network image
 * view is handed to AbstractImageHolder through getSimpleNetworkImageView.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

public class SmallListItemView extends AbstractImageHolder {

	private UIETextView titleTV;
	private UIETextView subtitleTV;
	private UIETextView subSubtitleTV;
	private SimpleNetworkImageView pictureIV;
	private UIETextView scoreTV;

	public SmallListItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_smalllistitem, this);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.bg_selector);

		setupViews();
	}

	private void setupViews() {
		titleTV = (UIETextView) findViewById(R.id.view_smalllistitem_title);
		subtitleTV = (UIETextView) findViewById(R.id.view_smalllistitem_subtitle);
		subSubtitleTV = (UIETextView) findViewById(R.id.view_smalllistitem_subsubtitle);
		pictureIV = (SimpleNetworkImageView) findViewById(R.id.view_smalllistitem_pictureiv);
		// The same placeholder is shown before a picture loads and when loading fails.
		pictureIV.setDefaultImageResId(R.drawable.img_unavailable);
		pictureIV.setErrorImageResId(R.drawable.img_unavailable);
		scoreTV = (UIETextView) findViewById(R.id.view_smlllistitem_scoretv);
	}

	public void setTitle(String title) {
		titleTV.setText(title);
	}

	public void setSubtitle(String subTitle) {
		subtitleTV.setText(subTitle);
	}

	public void setSubSubtitle(CharSequence subSubTitle) {
		subSubtitleTV.setText(subSubTitle);
	}

	/**
	 * GONE removes the score's space from the layout; only setScore makes it visible again, so a
	 * reused item must call one of the two for each new entry.
	 */
	public void hideScore() {
		scoreTV.setVisibility(GONE);
	}

	public void setScore(String score) {
		scoreTV.setText(score);
		scoreTV.setVisibility(VISIBLE);
	}

	@Override
	protected SimpleNetworkImageView getSimpleNetworkImageView() {
		return pictureIV;
	}
}
