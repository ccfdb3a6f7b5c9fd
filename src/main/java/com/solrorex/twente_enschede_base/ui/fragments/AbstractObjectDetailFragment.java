/*
 * Base detail screen for one object: it inflates a fixed layout and fills it on every onStart.
 * setupViews looks up the views and rebuilds the details area from the subclass's
 * createDetailsView. fillInViews then fills in the title, media, icon, score, description and tags
 * from abstract or overridable getters. When the user is authenticated and tags exist, the tags
 * are first annotated with follow state through TagHelper before display. Otherwise they are
 * handed over directly.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;
import com.solrorex.twente_enschede_base.ui.widget.MediaView;
import com.solrorex.twente_enschede_base.ui.widget.RichTitleView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.TagsExpandableTitleView;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.util.List;

public abstract class AbstractObjectDetailFragment extends BaseFragment {

    //region ViewParts
    private MediaView mMediaView;
    /**
     * These view references are reassigned in setupViews on every onStart.
     */
    private RichTitleView mRichTitleView;
    private UIETextView mDescriptionTV;
    private ViewGroup mDetailsHolder;
    private TagsExpandableTitleView mTagsExpandableTitleView;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_objectdetail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupViews must run first, since fillInViews writes into the views it looks up.
        setupViews();
        fillInViews();
    }

    protected void setupViews() {
        //get parts
        mMediaView = (MediaView) getView().findViewById(R.id.fragment_objectdetail_mediaview);
        mRichTitleView = (RichTitleView) getView().findViewById(R.id.fragment_objectdetail_richttitleview);
        mDescriptionTV = (UIETextView) getView().findViewById(R.id.fragment_objectdetail_descriptiontv);
        mDetailsHolder = (ViewGroup) getView().findViewById(R.id.fragment_objectdetail_detailsholder);

        //fill details view
        mDetailsHolder.removeAllViews();
        mDetailsHolder.addView(createDetailsView(mDetailsHolder));

        // May be null, since the default hook returns null; every use below checks for that.
        mTagsExpandableTitleView = getTagsExpandableTitleView();
    }

    protected void fillInViews() {
        //insert contents
        mRichTitleView.setTitle(getImageTitle());
        mRichTitleView.setSubtitle(getImageSubtitle());

        mMediaView.setImageUrls(getImageUrls());
        mMediaView.setYouTubeUrl(getVideo(), getFragmentManager());

        // With the default null category no icon is set.
        if (getIconCategory() != null) {
            mRichTitleView.setIconCategory(getIconCategory(), ResourceUtils.Size.LARGE, ResourceUtils.Color.WHITE);
        }

        mRichTitleView.setScore(getImageScore());

        // Visibility is set explicitly in both branches, because an earlier run may have hidden
        // the view.
        if (StringUtils.isEmptyOrNull(getDescription())) {
            mDescriptionTV.setVisibility(View.GONE);
        } else {
            mDescriptionTV.setText(getDescription());
            mDescriptionTV.setVisibility(View.VISIBLE);
        }

        fixBackground();

        final List<Tag> tags = getTags();
        // Follow annotation needs both tags and an authenticated API helper; otherwise the tags go
        // straight to the view, possibly null, with its visibility unchanged.
        if (tags != null && getApiHelper().isAuthenticated()) {
            TagHelper.annotateWithFollow(getApiHelper(), tags, new TagHelper.OnTagsRetrievedListener() {
                @Override
                public void onTagsRetrieved(List<Tag> tags) {
                    if (mTagsExpandableTitleView != null) {
                        mTagsExpandableTitleView.setVisibility(View.VISIBLE);
                        mTagsExpandableTitleView.setTags(tags, getApiHelper());
                    }
                }

                @Override
                public void onException(Exception exception) {
                    if (mTagsExpandableTitleView != null) {
                        // When the annotation fails, the whole tag view is hidden rather than
                        // showing tags without follow state.
                        mTagsExpandableTitleView.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            if (mTagsExpandableTitleView != null) {
                mTagsExpandableTitleView.setTags(tags, getApiHelper());
            }
        }
    }

/*
*   Subclass to Override
* */

    protected abstract String getDescription();

    protected abstract View createDetailsView(ViewGroup detailsHolder);

    protected abstract List<String> getImageUrls();

    protected abstract String getImageTitle();

    protected abstract String getImageSubtitle();

    protected abstract List<Tag> getTags();

/*
*   Optional-to-override methods
* */

    protected double getImageScore() {
        // Defaults for subclasses that show no score, icon resource or icon category.
        return 0d;
    }

    protected int getImageIconResId() {
        return -1;
    }

    protected Category getIconCategory() {
        return null;
    }

    protected TagsExpandableTitleView getTagsExpandableTitleView() {
        return null;
    }

    protected abstract String getVideo();

    /**
     * Null until setupViews has run in the first onStart.
     */
    public ViewGroup getDetailsHolder() {
        return mDetailsHolder;
    }




/*
*   Helper methods
* */

    private void fixBackground() {
        // The layout's description background must be a BitmapDrawable, or this cast throws.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mDescriptionTV.getBackground();
        // Reporting a minimum size of 0 keeps the bitmap's own size from forcing a minimum size on
        // the text view. The tile modes are copied below so the image still tiles.
        BitmapDrawable backgroundDrawable = new BitmapDrawable(bitmapDrawable.getBitmap()) {
            @Override
            public int getMinimumWidth() {
                return 0;
            }

            @Override
            public int getMinimumHeight() {
                return 0;
            }
        };

        backgroundDrawable.setTileModeXY(bitmapDrawable.getTileModeX(), bitmapDrawable.getTileModeY());
        mDescriptionTV.setBackgroundDrawable(backgroundDrawable);
    }

}
