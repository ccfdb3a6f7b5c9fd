package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.stan.ui.widget.StanNetworkImageView;
import com.solrorex.twente_enschede_base.utils.ImageUtils;

/**
 * Base for views that show one network image in a SimpleNetworkImageView supplied by the subclass.
 * The URL is resized to the view's pixel size, so loading waits until that size is nonzero.
 */
public abstract class AbstractImageHolder extends LinearLayout implements
        ViewTreeObserver.OnPreDrawListener, StanNetworkImageView.ImageResponseListener {

    protected boolean   mImageLoaded;

    private boolean     mCutCorner;

    private String      mImageUrl;

    private boolean     mResizeImg;

    public AbstractImageHolder(Context context) {
        super(context);

        setWillNotDraw(false);
    }

    public AbstractImageHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs before the next draw after setImageUrl found no size yet. Returning true lets the draw
     * go ahead.
     */
    @Override
    public boolean onPreDraw() {
        // Remove the registered OnPreDrawListener. So that the following call
        // don't call this method
        getViewTreeObserver().removeOnPreDrawListener(this);
        // If image not loaded and image size is known
        if (!mImageLoaded && imageSizeKnown()) {
            // Uses the URL and flags stored by the deferred setImageUrl call.
            downloadAndShowImage(mImageUrl, mCutCorner, mResizeImg);
        }

        return true;
    }

    /**
     * Checks if the size of the image is known.
     *
     * @return true if the size of {@link SimpleNetworkImageView} is known
     */
    private boolean imageSizeKnown() {
        int width = getSimpleNetworkImageView().getWidth();
        int height = getSimpleNetworkImageView().getHeight();
        // A zero width or height means layout has not happened yet, and the resized URL needs
        // both.
        return (width == 0 || height == 0) ? false : true;
    }

    public final void setImageUrl(String url, boolean cutCorner) {
        setImageUrl(url, cutCorner, true);
    }

    public final void setImageUrl(String url, boolean cutCorner, boolean resizeImg) {
        // Any change of URL, including to or from null, clears the loaded flag. Setting the same
        // URL again keeps the flag.
        if ((url == null && mImageUrl != null) || (url != null && mImageUrl == null) || url != null
                && !url.equals(mImageUrl)) {
            mImageLoaded = false;
        }
        // If image size is known, load the image right away
        if (imageSizeKnown()) {
            downloadAndShowImage(url, cutCorner, resizeImg);
        } else {
            // Add listener to be notified when ViewTreeObserver is updated
            // or state changes
            getViewTreeObserver().addOnPreDrawListener(this);
            // Stored for onPreDraw, which loads them once the size is known.
            mCutCorner = cutCorner;
            mImageUrl = url;
            mResizeImg = resizeImg;
        }
    }

    private void downloadAndShowImage(String url, boolean cutCorner, boolean resizeImg) {
        // Lets onResponse and onErrorResponse below choose between the bitmap and the fallback
        // resources.
        getSimpleNetworkImageView().setImageResponseListener(this);

        int requestedWidth = getSimpleNetworkImageView().getWidth();
        int requestedHeight = getSimpleNetworkImageView().getHeight();
        // Example: a 300 x 200 px view requests a 300 by 200 version of url.
        String resizedUrl = ImageUtils.getResizedUIEUrlFromPx(url, requestedWidth, requestedHeight);
        getSimpleNetworkImageView().setImageUrl(resizedUrl);
        // Set when the request is made, not when it finishes, so a later onPreDraw does not
        // request it again.
        mImageLoaded = true;
    }

    protected abstract SimpleNetworkImageView getSimpleNetworkImageView();

    @Override
    public void onResponse(ImageLoader.ImageContainer response) {
        SimpleNetworkImageView iv = getSimpleNetworkImageView();
        // Try to load received bitmap.
        Bitmap image = response.getBitmap();
        // A null bitmap shows the default image, if one is set. A resource id of 0 means none is
        // set.
        if (image != null) {
            // If received image is available
            iv.setShouldFade(true);
            iv.setBitmap(image);
        } else if (iv.getDefaultImageResId() != 0) {
            // If nothing was downloaded, set default image if it was set
            iv.setImageResource(iv.getDefaultImageResId());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SimpleNetworkImageView iv = getSimpleNetworkImageView();
        // If there was an error downloading and if error image resource id is
        // set, use it.
        if (iv.getErrorImageResId() != 0) {
            iv.setImageResource(iv.getErrorImageResId());
        }
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append(url).toString();
    }
}
