package com.solrorex.stan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * StanNetworkImageView that loads with the shared ImageLoader.
 */
public class SimpleNetworkImageView extends StanNetworkImageView {

    public SimpleNetworkImageView(Context context) {
        super(context);
    }

    public SimpleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, getImageLoader(getContext()));
    }
}
