/*
 * Inflates a layout into this vertical LinearLayout, styles the banner from XML attributes, and
 * asks the subclass for the content view, which goes into the content holder. A click on the
 * banner toggles between expandContent and collapse; both go through setExpanded, which sets the
 * holder's visibility and rotates the arrow. setDataAvailable only toggles the progress bar in the
 * banner. createContentView is called from the superclass constructor, so the subclass's own
 * fields are still unset when it runs.
 */
package com.solrorex.stan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorex.stan.R;

/**
 * A banner with icon, title, progress bar and arrow, above a content view that a click on the
 * banner shows or hides. The content view comes from createContentView, which is called during
 * construction.
 */
public abstract class AbstractExpandableTitleView extends LinearLayout {

    private View mBanner;
    private ImageView mIconIV;
    private TextView mTitleTV;
    private ImageView mArrowIV;
    private View mProgressBar;
    private ViewGroup mContentHolder;
    private View mContentView;

    /**
     * Mirrors whether the holder is visible; only setExpanded changes it.
     */
    private boolean mExpanded;
    private boolean mDataAvailable = true;

    public AbstractExpandableTitleView(Context context) {
        super(context);
        init(null);
    }

    public AbstractExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AbstractExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Creates the view shown when expanded. The parent is the content holder; the view is added
     * to it afterwards.
     */
    protected abstract View createContentView(ViewGroup parent);

    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitle, this, true);
        mBanner = findViewById(R.id.view_expandabletitle_banner);
        mIconIV = (ImageView) findViewById(R.id.view_expandabletitle_iconiv);
        mTitleTV = (TextView) findViewById(R.id.view_expandabletitle_titletv);
        mArrowIV = (ImageView) findViewById(R.id.view_expandabletitle_morebutton);
        mProgressBar = findViewById(R.id.view_expandabletitle_progressbar);
        mContentHolder = (ViewGroup) findViewById(R.id.view_expandabletitle_expandedcontent);

        // With null attrs, from the one-argument constructor, no attribute has a value: the icon
        // is hidden, the title and arrow are empty and the content starts collapsed.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AbstractExpandableTitleView);
        if (a.hasValue(R.styleable.AbstractExpandableTitleView_headerHeight)) {
            // The banner height from the layout is overridden only when headerHeight is given.
            mBanner.getLayoutParams().height =
                    a.getDimensionPixelSize(R.styleable.AbstractExpandableTitleView_headerHeight, 0);
        }
        if (a.hasValue(R.styleable.AbstractExpandableTitleView_etv_background)) {
            mBanner.setBackgroundDrawable(a.getDrawable(R.styleable.AbstractExpandableTitleView_etv_background));
        }
        Drawable icon = a.getDrawable(R.styleable.AbstractExpandableTitleView_etv_icon);
        if (icon != null) {
            mIconIV.setImageDrawable(icon);
        } else {
            // GONE, so the empty icon takes no space in the banner.
            mIconIV.setVisibility(GONE);
        }
        mTitleTV.setText(a.getString(R.styleable.AbstractExpandableTitleView_titleText));
        if (a.hasValue(R.styleable.AbstractExpandableTitleView_titleTextColor)) {
            mTitleTV.setTextColor(a.getColor(R.styleable.AbstractExpandableTitleView_titleTextColor, 0));
        }
        CustomFonts.setTypeface(mTitleTV, a.getString(R.styleable.AbstractExpandableTitleView_titleTextFont));
        if (a.hasValue(R.styleable.AbstractExpandableTitleView_titleTextSize)) {
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX; with the default sp unit
            // the size would be scaled twice.
            mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimension(R.styleable.AbstractExpandableTitleView_titleTextSize, 0));
        }
        if (a.hasValue(R.styleable.AbstractExpandableTitleView_titleGravity)) {
            mTitleTV.setGravity(a.getInt(R.styleable.AbstractExpandableTitleView_titleGravity, 0));
        }
        mArrowIV.setImageDrawable(a.getDrawable(R.styleable.AbstractExpandableTitleView_arrow));
        boolean contentVisible = a.getBoolean(R.styleable.AbstractExpandableTitleView_contentVisible, false);
        // Every attribute is read before recycle; contentVisible is kept in a local and applied
        // after the content exists.
        a.recycle();

        // A subclass may return null: the holder then stays empty and getContentView returns null.
        mContentView = createContentView(mContentHolder);
        if (mContentView != null) {
            mContentHolder.addView(mContentView);
        }

        mBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpanded) {
                    collapse();
                } else {
                    expandContent();
                }
            }
        });
        // Applied last, once the content is in place; the initial state is set without a visible
        // animation.
        setExpanded(contentVisible, false);
    }

    /**
     * Shows or hides the content; the arrow turns 90 degrees clockwise when expanded.
     */
    private void setExpanded(boolean expanded, boolean animate) {
        mExpanded = expanded;
        mContentHolder.setVisibility(expanded ? VISIBLE : GONE);
        // Collapsing without animation leaves the arrow alone. Expanding without animation still
        // starts the clockwise rotation, with duration 0, so the arrow jumps straight to its
        // expanded pose.
        if (animate || expanded) {
            Animation rotation = AnimationUtils.loadAnimation(getContext(),
                    expanded ? R.anim.rotatecw90 : R.anim.rotateccw90);
            if (!animate) {
                rotation.setDuration(0);
            }
            mArrowIV.startAnimation(rotation);
        }
    }

    public void expandContent() {
        // The guard keeps a repeated call from playing the rotation again.
        if (!mExpanded) {
            setExpanded(true, true);
        }
    }

    public void collapse() {
        if (mExpanded) {
            setExpanded(false, true);
        }
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }

    /**
     * False while the data of the content is being loaded: the banner then shows the progress
     * bar. The visibility of this view itself is left to the caller.
     */
    public void setDataAvailable(boolean dataAvailable) {
        mDataAvailable = dataAvailable;
        mProgressBar.setVisibility(dataAvailable ? GONE : VISIBLE);
    }

    /**
     * True unless setDataAvailable(false) was the last call.
     */
    public boolean hasDataAvailable() {
        return mDataAvailable;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Returns the holder itself, so callers can add or swap views next to the created content.
     */
    public ViewGroup getContentHolder() {
        return mContentHolder;
    }
}
