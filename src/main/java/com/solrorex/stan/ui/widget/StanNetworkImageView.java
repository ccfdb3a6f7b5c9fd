package com.solrorex.stan.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.solrorex.stan.memorymanagement.BitmapCache;

/**
 * ImageView that loads its image from a URL with Volley. Loaded bitmaps are kept in BitmapCache.
 * With an ImageResponseListener set, the listener handles the responses; otherwise the view
 * shows the bitmap, or the default image while loading and the error image on failure.
 */
public class StanNetworkImageView extends ImageView {

    private static final int FADE_DURATION_MILLIS = 300;

    private static ImageLoader sImageLoader;

    private int mDefaultImageResId;
    private int mErrorImageResId;
    private boolean mShouldFade;
    private ImageResponseListener mImageResponseListener;
    private ImageLoader.ImageContainer mImageContainer;

    public StanNetworkImageView(Context context) {
        super(context);
    }

    public StanNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StanNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One request queue for all views, with the memory cache of BitmapCache.
     */
    protected static synchronized ImageLoader getImageLoader(Context context) {
        if (sImageLoader == null) {
            RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            sImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return BitmapCache.getBitmapFromCache(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    BitmapCache.addBitmapToCache(url, bitmap);
                }
            });
        }
        return sImageLoader;
    }

    /**
     * Cancels the previous request of this view. Must be called on the main thread. A null or
     * empty url shows the default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        if (url == null || url.length() == 0) {
            showDefaultImage();
            return;
        }
        // Volley answers at once with the cached bitmap, or with none while it loads.
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (mImageResponseListener != null) {
                    mImageResponseListener.onResponse(response);
                } else if (response.getBitmap() != null) {
                    setBitmap(response.getBitmap());
                } else {
                    showDefaultImage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mImageResponseListener != null) {
                    mImageResponseListener.onErrorResponse(error);
                } else if (mErrorImageResId != 0) {
                    setImageResource(mErrorImageResId);
                }
            }
        });
    }

    private void showDefaultImage() {
        if (mDefaultImageResId != 0) {
            setImageResource(mDefaultImageResId);
        }
    }

    /**
     * Null clears the image. A bitmap fades in when shouldFade is set.
     */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        if (mShouldFade && bitmap != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION_MILLIS);
            startAnimation(fadeIn);
        }
    }

    public void setImageResponseListener(ImageResponseListener imageResponseListener) {
        this.mImageResponseListener = imageResponseListener;
    }

    public void setShouldFade(boolean shouldFade) {
        this.mShouldFade = shouldFade;
    }

    /**
     * 0 when none is set.
     */
    public int getDefaultImageResId() {
        return mDefaultImageResId;
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.mDefaultImageResId = defaultImageResId;
    }

    /**
     * 0 when none is set.
     */
    public int getErrorImageResId() {
        return mErrorImageResId;
    }

    public void setErrorImageResId(int errorImageResId) {
        this.mErrorImageResId = errorImageResId;
    }

    /**
     * Receives the responses instead of the view.
     */
    public interface ImageResponseListener {

        void onResponse(ImageLoader.ImageContainer response);

        void onErrorResponse(VolleyError error);
    }
}
