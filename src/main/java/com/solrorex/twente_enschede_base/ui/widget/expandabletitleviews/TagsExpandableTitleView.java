/*
 * Lists tags as TagView rows with a light divider between neighbours, and hides the whole view
 * when there are none. createContentView keeps the holder the rows go into, and setTags rebuilds
 * its children on each call.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.ui.widget.components.TagView;

import java.util.Collection;
import java.util.Iterator;

/**
 * Expandable title view for displaying tags.
 */
public class TagsExpandableTitleView extends AbstractExpandableTitleView {

    private ViewGroup mTagsContentView;

    public TagsExpandableTitleView(Context context) {
        super(context);
    }

    public TagsExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.view_expandabletitlecontent_follow, parent, false);
        this.mTagsContentView = (ViewGroup) contentView.findViewById(R.id.view_expandabletitlecontent_follow_holder);
        return contentView;
    }

    /**
     * Sets the tags on this view by spawning {@link TagView}s, attaching the given {@link ApiHelper} to them.
     */
    public void setTags(Collection<Tag> tags, ApiHelper apiHelper) {
        // A null collection hides the view and leaves earlier rows in place. An empty one also
        // hides it, but since it is not null, the holder below is still cleared.
        setVisibility((tags == null || tags.isEmpty()) ? GONE : VISIBLE);
        if (tags != null) {
            this.mTagsContentView.removeAllViews();
            LayoutInflater inf = LayoutInflater.from(getContext());
            Iterator<Tag> it = tags.iterator();
            while (it.hasNext()) {
                Tag tag = it.next();

                // Each tag gets a new TagView, and every TagView is given the same ApiHelper.
                TagView tv = new TagView(getContext());
                tv.setTag(tag, apiHelper);
                this.mTagsContentView.addView(tv);

                // A divider goes in only when another tag follows, so n tags give n - 1 dividers;
                // for example, three tags make five children.
                if (it.hasNext()) {
                    // attachToRoot true adds the divider straight to the holder.
                    inf.inflate(R.layout.view_divider_light, mTagsContentView, true);
                }
            }
        }
    }
}
