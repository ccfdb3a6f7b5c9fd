/*
 * Offers two ways to share a title and an optional link. One row opens the system share chooser
 * with plain text, and the other opens Twitter's web share page. createContentView finds both
 * rows, and setShareData, which relies on those fields being set, attaches a fresh pair of
 * listeners holding the context, title and link. Both listeners build the same text: the title
 * alone, or the title followed by ': ' and the link.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.utils.StringUtils;

public class SocialExpandableTitleView extends AbstractExpandableTitleView {

    private View mTwitterHolder;
    private View mShareOtherHolder;

    public SocialExpandableTitleView(Context context) {
        super(context);
    }

    public SocialExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // The content is inflated with this view as parent only for its layout params.
        // attachToRoot is false, so it is not added to this view here.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_social, this, false);
        this.mTwitterHolder = v.findViewById(R.id.view_expandabletitlecontent_social_twitter);
        this.mShareOtherHolder = v.findViewById(R.id.view_expandabletitlecontent_social_share);
        return v;
    }

    /**
     * Calling it again replaces both listeners, so the latest title and link are the ones shared.
     */
    public void setShareData(String title, String url) {
        this.mShareOtherHolder.setOnClickListener(new ShareOtherOnClickListener(getContext(), title, url));
        this.mTwitterHolder.setOnClickListener(new ShareOnTwitterOnClickListener(getContext(), title, url));
    }

    /**
     * Static, so it holds only the values passed in and no reference to the enclosing view.
     */
    private static class ShareOtherOnClickListener implements OnClickListener {
        private final String mTitle;
        private final Context mContext;
        private final String mUrl;

        private ShareOtherOnClickListener(Context context, String title, String url) {
            this.mContext = context;
            this.mTitle = title;
            this.mUrl = url;
        }

        @Override
        public void onClick(View v) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // For the title Concert and an empty or null link, the text is just Concert. With a
            // link it becomes Concert, a colon and a space, then the link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, mTitle + (StringUtils.isEmptyOrNull(mUrl) ? "" : ": " + mUrl));
            sendIntent.setType("text/plain");
            // The chooser lets the user pick the app and shows the title as its heading.
            this.mContext.startActivity(Intent.createChooser(sendIntent, this.mTitle));
        }
    }

    private static class ShareOnTwitterOnClickListener implements OnClickListener {
        private final String mTitle;
        private final Context mContext;
        private final String mUrl;

        private ShareOnTwitterOnClickListener(Context context, String title, String url) {
            this.mContext = context;
            this.mTitle = title;
            this.mUrl = url;
        }

        @Override
        public void onClick(View v) {
            String tweet = this.mTitle + (StringUtils.isEmptyOrNull(this.mUrl) ? "" : ": " + this.mUrl);
            // The tweet is encoded so characters like '&' or '#' don't cut off the query parameter
            Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/share?text="
                    + Uri.encode(tweet)));
            // ACTION_VIEW hands the web address to whichever app handles such links.
            this.mContext.startActivity(tweetIntent);
        }
    }
}
