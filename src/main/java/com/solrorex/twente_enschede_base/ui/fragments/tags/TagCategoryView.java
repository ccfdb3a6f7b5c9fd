/*
 * A compound row view that inflates its own layout into itself and exposes setters for a title, a
 * description and a tag-count text. Every constructor calls init, so the child TextView references
 * exist before any setter or setEnabled call. Disabling the view also greys the title and
 * description and disables the arrow child.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorex.twente_enschede_base.R;

public class TagCategoryView extends RelativeLayout {
    private TextView mTitleTV;
    private TextView mDescriptionTV;
    private TextView mNumTagsTV;

    public TagCategoryView(Context context) {
        super(context);
        init();
    }

    public TagCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Attaching to this RelativeLayout makes the layout's children direct children of this
        // view, which lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tagcategory, this, true);

        mTitleTV = (TextView) findViewById(R.id.view_tagcategory_title);
        mDescriptionTV = (TextView) findViewById(R.id.view_tagcategory_description);
        mNumTagsTV = (TextView) findViewById(R.id.view_tagcategory_numtags);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        findViewById(R.id.view_tagcategory_arrow).setEnabled(enabled);

        mTitleTV.setTextColor(getResources().getColor(
                enabled ? R.color.basecolor : R.color.text_disabled));
        mDescriptionTV.setTextColor(getResources().getColor(
                enabled ? R.color.basecolor : R.color.text_disabled));
    }

    public void setTitle(int titleResId) {
        mTitleTV.setText(titleResId);
    }

    public void setDescription(int descriptionResId) {
        mDescriptionTV.setText(descriptionResId);
    }

    public void setNumTagsText(CharSequence numTagsText) {
        mNumTagsTV.setText(numTagsText);
    }
}
