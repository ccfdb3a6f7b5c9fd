package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;

import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.twente_enschede_base.R;

/**
 * Grid cell of a group: its image with a RichTitleView (R.id.view_category_richttitleview) over
 * the bottom edge. The caller fills the title through that view.
 */
public class CategoryView extends AbstractImageHolder {

	private SimpleNetworkImageView mPictureIV;

	public CategoryView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_categoryview, this);
		setOrientation(VERTICAL);

		mPictureIV = (SimpleNetworkImageView) findViewById(R.id.view_category_pictureiv);
		mPictureIV.setDefaultImageResId(R.drawable.img_unavailable);
		mPictureIV.setErrorImageResId(R.drawable.img_unavailable);
	}

	@Override
	protected SimpleNetworkImageView getSimpleNetworkImageView() {
		return mPictureIV;
	}
}
