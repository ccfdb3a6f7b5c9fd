/*
 * A frame that inflates a layout holding a network image and two text views, hands those children
 * out through getters for callers to fill, and passes each draw through a corner helper before the
 * normal drawing. The three children are looked up once in init, which every constructor calls, so
 * the getters return them from construction on.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solrorex.stan.ui.widget.SimpleNetworkImageView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.utils.CornerUtil;

public class LabeledImageView extends FrameLayout {
    private SimpleNetworkImageView mImageView;
    private UIETextView mTopDetailTV;
    private UIETextView mBottomDetailTV;

    public LabeledImageView( Context context ) {
        super(context);
        init();
    }

    public LabeledImageView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    public LabeledImageView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated children become children of this frame and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_labeledimageview, this, true);

        // Frame layouts skip onDraw by default; clearing this flag is what makes the override
        // below run.
        setWillNotDraw(false);
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
            // From API 11 on, the view draws in software, so canvas work done in onDraw is handled
            // by the software renderer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mImageView = (SimpleNetworkImageView) findViewById(R.id.view_horizontaldashboardlistitem_pictureiv);
        mTopDetailTV = (UIETextView) findViewById(R.id.view_horizontaldashboardlistitem_topdetailtv);
        mBottomDetailTV = (UIETextView) findViewById(R.id.view_horizontaldashboardlistitem_bottomdetailtv);
    }

    public SimpleNetworkImageView getImageView() {
        return mImageView;
    }

    public UIETextView getTopDetailTV() {
        return mTopDetailTV;
    }

    public UIETextView getBottomDetailTV() {
        return mBottomDetailTV;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        // This runs before super.onDraw, so whatever the helper does to the canvas is already in
        // place for the drawing that follows on it.
        CornerUtil.clipCornerIfNecessary(getContext(), canvas);

        super.onDraw(canvas);
    }
}
