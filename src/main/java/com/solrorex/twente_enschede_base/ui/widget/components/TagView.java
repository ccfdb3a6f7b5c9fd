/*
 * Shows one tag's name with a check box for whether it is followed. When the tag is followable and
 * the user is signed in, a click flips that state. The flip is optimistic: the model and the box
 * change at once, the subscribe or unsubscribe request starts in the background, and only a
 * failure callback writes the old state back. setTag must run before any click, since the
 * listeners read the tag and API helper it stores.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;

import java.util.List;

public class TagView extends RelativeLayout {
    private UIETextView mNameTV;
    private Tag mTag;
    private ApiHelper mApiHelper;
    private CheckBox mCheckBox;

    public TagView( Context context ) {
        super(context);
        init();
    }

    public TagView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TagView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_selector_white);

        LayoutInflater.from(getContext()).inflate(R.layout.view_tag, this, true);

        mNameTV = (UIETextView) findViewById(R.id.view_tag_nametv);
        mCheckBox = (CheckBox) findViewById(R.id.view_tag_cb);
    }

    /**
     * This is a separate overload from View's own setTag methods; it binds the model and decides
     * whether the row is interactive.
     */
    public void setTag( Tag tag, ApiHelper apiHelper ) {
        mTag = tag;
        mApiHelper = apiHelper;
        mNameTV.setText(tag.getText());
        mCheckBox.setChecked(tag.isFollowed());

        if( mTag.isFollowable() && apiHelper.isAuthenticated() ) {
            setOnClickListener(new ToggleFollowTagOnClickListener());
        } else {
            // With no click listener set and the box hidden, the row only shows the name.
            mCheckBox.setVisibility(View.GONE);
        }
    }

    private class ToggleFollowTagOnClickListener implements OnClickListener {
        @Override
        public void onClick( View v ) {
            // Example: a tag that is not followed becomes followed, and its box is checked before
            // the subscribe request goes out.
            mTag.setFollowed(!mTag.isFollowed());
            mCheckBox.setChecked(mTag.isFollowed());

            if( mTag.isFollowed() ) {
                TagHelper.asyncRequestSubscribeTag(getContext(), mApiHelper, mTag, new MyOnSubscribedTagListener());
            } else {
                TagHelper.asyncRequestUnsubscribeTag(getContext(), mApiHelper, mTag, new MyOnUnsubscribedTagListener());
            }
        }
    }

    private class MyOnSubscribedTagListener implements TagHelper.OnSubscribedTagListener {
        @Override
        public void onTagSubscribedSuccess( List<Tag> followedTags, Tag addedTag, AsyncTask<?> asyncTask ) {
            // Don't really care
        }

        @Override
        public void onTagSubscribedFailed( Exception e, Tag tag, AsyncTask<?> asyncTask ) {
            // A failed subscribe means the tag was unfollowed before the click, so false restores
            // that state.
            mTag.setFollowed(false);
            mCheckBox.setChecked(false);
        }
    }

    private class MyOnUnsubscribedTagListener implements TagHelper.OnUnsubscribedTagListener {
        @Override
        public void onTagUnsubscribedSuccess( List<Tag> followedTags, Tag removedTag, AsyncTask<?> asyncTask ) {
            // Don't really care
        }

        @Override
        public void onTagUnsubscribedFailed( Exception e, Tag tag, AsyncTask<?> asyncTask ) {
            // Likewise, a failed unsubscribe puts back the followed state the tag had before the
            // click.
            mTag.setFollowed(true);
            mCheckBox.setChecked(true);
        }
    }
}
