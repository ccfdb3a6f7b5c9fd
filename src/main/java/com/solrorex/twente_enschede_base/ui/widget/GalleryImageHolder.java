package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.twente_enschede_base.R;

/**
 * One gallery image filling the holder; a page of MediaView's pager or its single image.
 */
public class GalleryImageHolder extends AbstractImageHolder {

	private SimpleNetworkImageView mPictureIV;

	public GalleryImageHolder(Context context) {
		super(context);
		init();
	}

	public GalleryImageHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_galleryimageholder, this);

		mPictureIV = (SimpleNetworkImageView) findViewById(R.id.view_galleryimageholder_pictureiv);
		mPictureIV.setDefaultImageResId(R.drawable.img_unavailable);
		mPictureIV.setErrorImageResId(R.drawable.img_unavailable);
	}

	@Override
	protected SimpleNetworkImageView getSimpleNetworkImageView() {
		return mPictureIV;
	}
}
