/*
 * A vertical block with a clickable title row above a RelativeLayout that holds tag views. Tags
 * are arranged in wrapping rows. Each tag gets RelativeLayout rules that place it to the right of
 * the previous one while it fits in the holder's width, or at the left edge below the previous one
 * when it does not. The placement reads positions and sizes from a finished layout pass, so it
 * only gives sensible results after the holder and its children have been laid out.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.util.List;

public class UIEExpandedTagsView extends LinearLayout {
    private View mTitleHolder;
    private UIETextView mTitleTV;
    private RelativeLayout mTagsHolder;

	public UIEExpandedTagsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_expanded_tag_holder, this);

        mTitleHolder = findViewById(R.id.view_expanded_tag_holder_title_holder);
        mTitleTV = (UIETextView) findViewById(R.id.view_expanded_tag_holder_title_holder_tv);
        mTagsHolder = (RelativeLayout) findViewById(R.id.view_expanded_tag_holder_content_holder);
    }

    public void setTitle( String title ) {
        mTitleTV.setText(title);
    }

    public void setOnTitleClickListener( OnClickListener onClickListener ) {
        // The listener goes on the whole title row, not just on its text.
        mTitleHolder.setOnClickListener(onClickListener);
    }

    public void revertTag( Tag tag ) {
        for( int i = 0; i < mTagsHolder.getChildCount(); i++ ) {

        }
    }

    public void setTags(List<Tag> tags) {

    }

    public void fillInFollowedTags(List<Tag> followedTags) {

    }

    /**
     * Walks the children in order, so each tag's rules build on the rules already given to the
     * tags before it.
     */
    private void addTagsLayoutParams( RelativeLayout tagHolder ) {
        for( int i = 0; i < tagHolder.getChildCount(); i++ ) {
            RelativeLayout.LayoutParams params = getTagButtonLayoutParams(tagHolder, i);

            if( params != null ) {
                tagHolder.getChildAt(i).setLayoutParams(params);
            } else {
                tagHolder.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NewApi")
    private void addTagButton(RelativeLayout tagHolder, Tag tag) {

    }

    /**
     * cnt is the index of the child being placed; index 0 goes to the top-left corner.
     */
    private RelativeLayout.LayoutParams getTagButtonLayoutParams( ViewGroup tagHolder, int cnt ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int holderWidth = tagHolder.getWidth();

        if( cnt > 0 ) {
            View lastChild = tagHolder.getChildAt(cnt - 1);

            int rightEdge = 0;
            int belowThisChild = 0;
            for( int i = 0; i < cnt; i++ ) {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tagHolder.getChildAt(i).getLayoutParams();
                // A child pinned to the left and placed below another started a row. Its anchor,
                // the child just before it, is kept so that later children in that row sit below
                // the same one.
                if( lParams.getRules()[RelativeLayout.BELOW] > 0 && lParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE ) {
                    rightEdge = 0;
                    belowThisChild = tagHolder.getChildAt(i - 1).getId();
                }

                // getRight() is already measured from the holder's left, so the latest child's
                // right edge is the width used in its row; it is compared with the holder width.
                rightEdge = tagHolder.getChildAt(i).getRight();
            }

            // Example: a holder 500 wide whose last child ends at 380 leaves 120; a tag 100 wide
            // goes to its right, while one 150 wide starts a new row.
            int spaceAvailable = holderWidth - rightEdge;
            int currentChildWidth = tagHolder.getChildAt(cnt).getWidth();

            // The comparison is strict, so a tag exactly as wide as the space left starts a new
            // row.
            if( currentChildWidth < spaceAvailable ) {
                params.addRule(RelativeLayout.RIGHT_OF, lastChild.getId());

                // Without this rule, a tag in a later row would have only a horizontal rule and
                // would sit at the top of the holder.
                if( belowThisChild > 0 ) {
                    params.addRule(RelativeLayout.BELOW, belowThisChild);
                }
            } else {
                // New row: the tag goes back to the left edge, under the previous tag, which ends
                // the row above.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.BELOW, lastChild.getId());
            }
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        return params;
    }
}
