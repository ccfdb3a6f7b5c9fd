/*
 * Shows media in two parts: a YouTube player hosted in a fragment, and images shown either in a
 * single holder or in a swipeable pager with a line indicator. setupViews caches the pager, the
 * indicator and the holder from the inflated layout. The image setters switch visibility between
 * the pager and the holder depending on how many urls they get. The video and the images are set
 * through separate methods.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.solrorex.twente_enschede_base.R;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MediaView extends FrameLayout {

    private LinePageIndicator mLinePageIndicator;
    private ViewPager mViewPager;
    private GalleryImageHolder mGalleryImageHolder;

    public MediaView(Context context) {
        super(context);
        init();
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_media, this, true);
        setupViews();
    }

    protected void setupViews() {
        mViewPager = (ViewPager) findViewById(R.id.view_media_imageviewpager);

        mLinePageIndicator = (LinePageIndicator) findViewById(R.id.view_media_viewpagerindicator);
        mGalleryImageHolder = (GalleryImageHolder) findViewById(R.id.view_media_galleryimageholder);
    }

    public void setYouTubeUrl(String youTubeUrl, FragmentManager childFragmentManager) {
        if (youTubeUrl != null) {
            // The id is the text after the last slash, so "videos/abc" gives "abc". With no slash,
            // lastIndexOf returns -1 and the whole string is used; a trailing slash gives an empty
            // id.
            final String videoId = youTubeUrl.substring(youTubeUrl.lastIndexOf("/") + 1);
            setYouTubeId(videoId, childFragmentManager);
        }
    }

    public void setYouTubeId(String youTubeId, FragmentManager fragmentManager) {
        if (youTubeId != null) {
            // Create YouTube Player
            YouTubePlayerSupportFragment youTubePlayerSupportFragment = new YouTubePlayerSupportFragment();

            // Each call replaces whatever fragment is in the holder, so a second call swaps in a
            // new player. commit only schedules the transaction, and the player is initialised
            // right after it.
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.view_media_youtubeplayerfragmentholder, youTubePlayerSupportFragment);
            transaction.commit();

            // Initialize the player with a string id
            youTubePlayerSupportFragment.initialize(getContext().getString(R.string.youtubekey), new YoutubeInitializedListener(youTubeId));
        }
    }

    /**
     * Static and holding only the video id, so it keeps no reference to the view.
     */
    private static class YoutubeInitializedListener implements YouTubePlayer.OnInitializedListener {

        private final String mId;

        private YoutubeInitializedListener(String id) {
            mId = id;
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
            // cueVideo loads the video without starting playback.
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            youTubePlayer.cueVideo(mId);
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

        }
    }

    public void setImageUrls(List<String> imageUrls) {
        // resizeImg defaults to true.
        setImageUrls(true, imageUrls);
    }

    /**
     * A list of exactly one url uses the single image holder instead of the pager. A null list or
     * a list of any other length goes to the pager, which shows nothing for null or empty.
     */
    public void setImageUrls(boolean resizeImg, List<String> imageUrls) {

        if (imageUrls != null && imageUrls.size() == 1) {
            mViewPager.setVisibility(View.GONE);
            mGalleryImageHolder.setVisibility(View.VISIBLE);

            mGalleryImageHolder.setImageUrl(imageUrls.get(0), false, resizeImg);

        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mGalleryImageHolder.setVisibility(View.GONE);

            // A new adapter is built on each call, replacing any earlier pages.
            mViewPager.setAdapter(new ImagePagerAdapter(imageUrls));

            // Only a null or empty list reaches the inner else branch. It detaches the indicator
            // because there are no pages to show.
            if (imageUrls != null && imageUrls.size() > 1) {
                mLinePageIndicator.setViewPager(mViewPager);
            } else {
                mLinePageIndicator.setViewPager(null);
            }

        }


    }

    public void setImageUrl(String imageUrl) {
        // A singleton list always takes the single-holder path.
        setImageUrls(true, Collections.singletonList(imageUrl));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private final List<String> mImageUrls;

        private ImagePagerAdapter(Collection<String> imageUrls) {
            // Copies the list so later changes by the caller do not alter the pages. A null list
            // stays null and counts as zero pages.
            mImageUrls = imageUrls == null ? null : new ArrayList<>(imageUrls);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One holder is created per page when needed and added to the container. The holder
            // itself is returned as the page key that isViewFromObject compares against. resizeImg
            // is not passed here, so it only affects the single-image path.
            final GalleryImageHolder gih = new GalleryImageHolder(getContext());
            gih.setImageUrl(mImageUrls.get(position), false);
            container.addView(gih);
            return gih;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public int getCount() {
            return mImageUrls == null ? 0 : mImageUrls.size();
        }
    }

}
