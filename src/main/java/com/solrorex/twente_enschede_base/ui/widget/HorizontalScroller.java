/*
 * A titled horizontal strip built from XML: a label, a button with a right-side arrow, a
 * HorizontalListView and a progress bar. The constructor inflates the layout, looks up the child
 * views, then reads each HorizontalScroller styled attribute and applies it through the public
 * setters. Callers can use those same setters later. Concurrent loads share the progress bar
 * through a counter, so the bar hides only once every show has been matched by a hide.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.FontHelper;

public class HorizontalScroller extends LinearLayout {
    private Context context;
    private HorizontalListView horizontalListView;
    private UIETextView labelTV;
    private Button button;
    private ProgressBar progressBar;
    /**
     * Number of showProgressBar calls not yet matched by hideProgressBar. The bar is hidden only
     * when this count returns to zero.
     */
    private int progressBarRequestCount = 0;

    public HorizontalScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    /**
     * setupViews must run before the retrieve calls, because each of them writes into the views it
     * looks up.
     */
    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_horizontalscroller, this);
        setupViews();
        retrieveLabelTextString(attrs);
        retrieveButtonTextString(attrs);
        retrieveButtonBG(attrs);
        retrieveButtonTextColor(attrs);
        retrieveButtonArrow(attrs);
        retrieveTextColor(attrs);
        setButtonFont();
    }

    private void setupViews() {
        labelTV = (UIETextView)findViewById(R.id.view_horizontalscroller_tv);
        button = (Button)findViewById(R.id.view_horizontalscroller_button);
        horizontalListView = (HorizontalListView)findViewById(R.id.view_horizontalscroller_horizontallistview);
        progressBar = (ProgressBar)findViewById(R.id.view_horizontalscroller_progressbar);
    }

    private void retrieveLabelTextString(AttributeSet attrs) {
        // Each retrieve method obtains its own TypedArray and recycles it right after reading one
        // value. Label and button text are applied even when the attribute is absent, in which
        // case getString returns null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScroller);
        String text = a.getString(R.styleable.HorizontalScroller_labelText);
        a.recycle();
        setLabelText(text);
    }

    private void retrieveButtonTextString(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScroller);
        String text = a.getString(R.styleable.HorizontalScroller_buttonText);
        a.recycle();
        setButtonText(text);
    }

    private void retrieveButtonBG(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScroller);
        Drawable background = a.getDrawable(R.styleable.HorizontalScroller_buttonBackground);
        a.recycle();
        // A missing background attribute yields null, and the button keeps the background from its
        // layout.
        if (background != null) {
            setButtonBackground(background);
        }
    }

    private void retrieveButtonTextColor(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScroller);
        // Integer.MAX_VALUE is the fallback when the attribute is missing, so the button keeps its
        // layout color. A color attribute equal to that value is treated the same way.
        int color = a.getColor(R.styleable.HorizontalScroller_buttonTextColor, Integer.MAX_VALUE);
        a.recycle();
        if (color != Integer.MAX_VALUE) {
            setButtonTextColor(color);
        }
    }

    private void retrieveButtonArrow(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScroller);
        // With no attribute given, arrow1_small is used, so the button always receives a
        // right-side arrow.
        int arrow = a.getResourceId(R.styleable.HorizontalScroller_buttonArrow, R.drawable.arrow1_small);
        a.recycle();
        setButtonArrow(arrow);
    }

    private void retrieveTextColor(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScroller);
        // Same rule as the button color: Integer.MAX_VALUE marks an absent attribute, and the
        // label then keeps its layout color.
        int textColor = a.getColor(R.styleable.HorizontalScroller_labelTextColor, Integer.MAX_VALUE);
        a.recycle();
        if (textColor != Integer.MAX_VALUE) {
            labelTV.setTextColor(textColor);
        }
    }

    private void setButtonFont() {
        Typeface font = FontHelper.getBoldFont(context);
        button.setTypeface(font);
    }

    public void setLabelText(String text) {
        labelTV.setText(text);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setButtonBackground(Drawable background) {
        button.setBackgroundDrawable(background);
    }

    public void setButtonTextColor(int textColor) {
        button.setTextColor(textColor);
    }

    public void setButtonArrow(int arrowRes) {
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowRes, 0);
    }

    /**
     * The adapter and item clicks go straight to the inner HorizontalListView;
     * getHorizontalListView exposes it for anything else.
     */
    public void setAdapter(ListAdapter adapter) {
        horizontalListView.setAdapter(adapter);
    }

    public HorizontalListView getHorizontalListView() {
        return horizontalListView;
    }

    public void showProgressBar() {
        progressBarRequestCount++;
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Example: two showProgressBar calls raise the count to 2. The first hide leaves 1, so the bar
     * stays visible; the second reaches 0 and hides it. A hide with no matching show drops the
     * count below zero, and a later show/hide pair then no longer reaches 0.
     */
    public void hideProgressBar() {
        progressBarRequestCount--;
        if (progressBarRequestCount == 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideButton() {
        // GONE removes the button from the layout so it takes no space. Nothing in this class
        // shows it again.
        button.setVisibility(GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        horizontalListView.setOnItemClickListener(l);
    }

    public void setButtonOnClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }

}
