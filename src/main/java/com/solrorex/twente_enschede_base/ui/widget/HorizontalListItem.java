/*
 * Builds one item of a horizontal list: an image box sized from dp values passed to the
 * constructor, plus title, subtitle and two detail text views. The setters only store values in
 * fields. Nothing appears until notifyContentsChanged copies the stored values into the views, so
 * callers set everything first and then call it. Image loading comes from AbstractImageHolder,
 * which reads the size of the view returned by getSimpleNetworkImageView to request a resized
 * image.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.stan.utils.PixelUtils;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.StringUtils;

public class HorizontalListItem extends AbstractImageHolder {

    private Context context;
    private int imageWidthDp;
    private int imageHeightDp;
    private UIETextView topDetailTV, bottomDetailTV;
    private UIETextView titleTV;
    private UIETextView subtitleTV;
    private SimpleNetworkImageView pictureIV;
    private String title;
    private String subtitle;
    private String topDetail;
    private String bottomDetail;
    private int titleTextColor;
    private int subtitleTextColor;
    private float titleTextSize;
    private float subtitleTextSize;
    private float topDetailTextSize;
    private int topDetailDrawableResId;
    private int bottomDetailDrawableResId;
    /**
     * Fixed at construction. It decides whether the top detail view stays visible and whether the
     * bottom detail copies the top one.
     */
    private boolean hasBottomDetail;
    private static final int TEXTBGWIDTHDP = 142;
    private static final int TEXTBGSINGLEITEMHEIGHTDP = 27;
    private static final int TEXTBGDOUBLEITEMHEIGHTDP = 45;

    public HorizontalListItem(Context context, boolean hasBottomDetail, int imageWidthDp, int imageHeightDp) {
        // AbstractImageHolder's one-argument constructor also calls setWillNotDraw(false), so this
        // layout draws itself.
        super(context);
        this.context = context;
        this.hasBottomDetail = hasBottomDetail;
        this.imageWidthDp = imageWidthDp;
        this.imageHeightDp = imageHeightDp;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_horizontaldashboardlistitem, this);
        // The FrameLayout with id a holds the image. Its layout params take the constructor's dp
        // sizes converted by PixelUtils.dpToPx and are set back so the new size applies on the
        // next layout pass.
        ViewGroup.LayoutParams params = ((FrameLayout)findViewById(R.id.a)).getLayoutParams();
        params.height = PixelUtils.dpToPx(getContext(), imageHeightDp);
        params.width = PixelUtils.dpToPx(getContext(), imageWidthDp);
        ((FrameLayout)findViewById(R.id.a)).setLayoutParams(params);
        setOrientation(HORIZONTAL);
        setupViews();
    }

    private void setupViews() {
        pictureIV = (SimpleNetworkImageView)findViewById(R.id.view_horizontaldashboardlistitem_pictureiv);
        // One drawable serves as both error and default image. AbstractImageHolder shows the error
        // image when a request fails, and the default image when a response carries no bitmap.
        pictureIV.setErrorImageResId(R.drawable.img_unavailable);
        pictureIV.setDefaultImageResId(R.drawable.img_unavailable);

        titleTV = (UIETextView)findViewById(R.id.view_horizontaldashboardlistitem_titletv);
        subtitleTV = (UIETextView)findViewById(R.id.view_horizontaldashboardlistitem_subtitletv);
        topDetailTV = (UIETextView)findViewById(R.id.view_horizontaldashboardlistitem_topdetailtv);
        bottomDetailTV = (UIETextView)findViewById(R.id.view_horizontaldashboardlistitem_bottomdetailtv);

        View detailTVHolder = findViewById(R.id.view_labeledimageview_detailtvholder);
        // Both cases use the same background color. Only without a bottom detail is the top detail
        // view removed; notifyContentsChanged then shows the top detail's content in the bottom
        // view instead.
        if (hasBottomDetail) {
            detailTVHolder.setBackgroundColor(getResources().getColor(R.color.basecolor_dashboardcorner));
        } else {
            detailTVHolder.setBackgroundColor(getResources().getColor(R.color.basecolor_dashboardcorner));
            topDetailTV.setVisibility(View.GONE);
        }
    }

    /**
     * Like every setter here, this only stores the value. Fields never set keep 0 or null, and
     * notifyContentsChanged applies them as they are.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleTextColor(int textColor) {
        titleTextColor = textColor;
    }

    public void setTitleTextSize(float textSize) {
        titleTextSize = textSize;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitleTextColor(int textColor) {
        subtitleTextColor = textColor;
    }

    public void setSubtitleTextSize(float textSize) {
        subtitleTextSize = textSize;
    }

    public void setTopDetail(String detail) {
        this.topDetail = detail;
    }

    public void setTopDetailDrawable(int iconResId) {
        this.topDetailDrawableResId = iconResId;
    }

    public void setTopDetailTextSize(float textSize) {
        topDetailTextSize = textSize;
    }

    public void setBottomDetail(String detail) {
        this.bottomDetail = detail;
    }

    public void setBottomDetailDrawable(int iconResId) {
        this.bottomDetailDrawableResId = iconResId;
    }

    public void notifyContentsChanged() {
        titleTV.setText(title);
        titleTV.setTextColor(titleTextColor);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // The subtitle view is removed from the layout when StringUtils.isEmptyOrNull reports the
        // subtitle as empty or null; its color and size are applied only when it is shown.
        if (!StringUtils.isEmptyOrNull(subtitle)) {
            subtitleTV.setVisibility(View.VISIBLE);
            subtitleTV.setText(subtitle);
            subtitleTV.setTextColor(subtitleTextColor);
            subtitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        } else {
            subtitleTV.setVisibility(View.GONE);
        }
        // Without a bottom detail, the top detail's text and icon are copied into the bottom
        // fields on every call. This overwrites anything given to setBottomDetail or
        // setBottomDetailDrawable, so the only visible detail line shows the top content.
        if (!hasBottomDetail) {
            bottomDetail = topDetail;
            bottomDetailDrawableResId = topDetailDrawableResId;
        }

        topDetailTV.setCompoundDrawablesWithIntrinsicBounds(topDetailDrawableResId, 0, 0, 0);
        topDetailTV.setText(topDetail);
        topDetailTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, topDetailTextSize);
        // A value of -1 skips the icon update and leaves the previous bottom icon in place, while
        // 0, the field's default, clears the icon. The bottom detail gets no text size here, so it
        // keeps the layout's size.
        if (bottomDetailDrawableResId != -1) {
            bottomDetailTV.setCompoundDrawablesWithIntrinsicBounds(bottomDetailDrawableResId, 0, 0, 0);
        }
        bottomDetailTV.setText(bottomDetail);
    }
    
    @Override
    protected SimpleNetworkImageView getSimpleNetworkImageView() {
        // Returns pictureIV, which setupViews assigns during construction, so AbstractImageHolder
        // always finds it set.
        return pictureIV;
    }

}
