/*
 * Header view with a title, an optional subtitle, an icon and a score, whose drawing is clipped by
 * CornerUtil before the normal draw. The icon can be set directly from a resource id, or resolved
 * for a Group through GroupIconHelper, whose callback then sets it. init inflates the layout,
 * caches the child views and sets the view up for custom drawing.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.ui.widget.components.UIEScoreView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.CornerUtil;
import com.solrorex.twente_enschede_base.utils.GroupIconHelper;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

public class RichTitleView extends LinearLayout {

    private UIETextView mTitleTV;
    private UIETextView mSubtitleTV;
    private ImageView mIconIV;
    private UIEScoreView mScoreView;

    public RichTitleView(Context context) {
        super(context);
        init();
    }

    public RichTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RichTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_richtitle, this, true);
        mTitleTV = (UIETextView) findViewById(R.id.view_richtitle_titletv);
        mSubtitleTV = (UIETextView) findViewById(R.id.view_richtitle_subtitletv);
        mIconIV = (ImageView) findViewById(R.id.view_richtitle_iconiv);
        mScoreView = (UIEScoreView) findViewById(R.id.view_richtitle_scoreview);

        // LinearLayout skips onDraw by default; clearing this flag makes onDraw, and with it the
        // corner clip, run.
        setWillNotDraw(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws through a software layer, so the canvas clip in onDraw runs on a software
            // canvas rather than a hardware-accelerated one.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }

    public void setTitleTextSize(float textSize) {
        // The size is taken in scaled pixels.
        mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setSubtitle(String subtitle) {
        // A null subtitle hides the view and leaves its old text in place. Any non-null value,
        // even an empty one, shows it.
        if (subtitle != null) mSubtitleTV.setText(subtitle);
        mSubtitleTV.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    public void setIcon(int imageResourceId) {
        mIconIV.setImageResource(imageResourceId);
    }

    public void setIconCategory(Group group, ResourceUtils.Size size, ResourceUtils.Color color) {
        // The icon changes only when the helper calls back, so it may update after this method
        // returns. Each call creates a new listener.
        GroupIconHelper.getGroupDrawable(getContext(), group, size, color, new MyGroupIconListener());
    }

    private class MyGroupIconListener implements GroupIconHelper.GroupIconListener {

        @Override
        public void onGroupIconRetrieved(Group group, int groupIconResId) {
            setIcon(groupIconResId);
        }

    }

    public void setScore(double score) {
        mScoreView.setScore(score);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The clip is applied before super.onDraw, so this view's own drawing falls inside it.
        CornerUtil.clipCornerIfNecessary(getContext(), canvas);

        super.onDraw(canvas);
    }

}
