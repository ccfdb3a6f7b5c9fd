package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.HomepageSlide;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.StringUtils;

/**
 * A page of the dashboard's slide pager: an image with a title and a description. A tap on a slide
 * with a url opens that url.
 */
public class HomepageSlideView extends AbstractImageHolder {

	private SimpleNetworkImageView mPictureIV;
	private UIETextView mTitleTV;
	private UIETextView mDescriptionTV;

	public HomepageSlideView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_homepageslide, this);

		mPictureIV = (SimpleNetworkImageView) findViewById(R.id.view_homepageslide_pictureiv);
		mPictureIV.setDefaultImageResId(R.drawable.img_header);
		mPictureIV.setErrorImageResId(R.drawable.img_header);
		mTitleTV = (UIETextView) findViewById(R.id.view_homepageslide_titletv);
		mDescriptionTV = (UIETextView) findViewById(R.id.view_homepageslide_descriptiontv);
	}

	public void setHomepageSlide(HomepageSlide homepageSlide) {
		setImageUrl(homepageSlide.getImageUrl(), false);
		setTitle(homepageSlide.getTitle());
		setDescription(homepageSlide.getDescription());

		final String url = homepageSlide.getUrl();
		if (!StringUtils.isEmptyOrNull(url)) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
	}

	public void setImageResourceId(int imageResourceId) {
		mPictureIV.setImageResource(imageResourceId);
	}

	public void setTitle(String title) {
		mTitleTV.setText(title);
	}

	public void setDescription(String description) {
		mDescriptionTV.setText(description);
	}

	@Override
	protected SimpleNetworkImageView getSimpleNetworkImageView() {
		return mPictureIV;
	}
}
