/*
 * Tour step that loads ambiance tags when started and shows the followable ones in the
 * TagsListFragment list, under an ambiance header. It sets no arguments, so the list stays empty
 * until the reply arrives and setTags fills it.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tour;

import android.view.LayoutInflater;
import android.view.View;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagsListFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

import java.util.Iterator;
import java.util.List;

public class TourAmbianceTagsFragment extends TagsListFragment {

    public TourAmbianceTagsFragment() {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    protected View createListHeader() {
        UIETextView tv = (UIETextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_tagslist_header, null, false);
        tv.setText(R.string.fragment_tour_ambianceheader);
        return tv;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Issued on every onStart, so coming back to this step reloads the list.
        TagHelper.asyncRequestAmbianceTags(
                getApiHelper(),
                new AmbianceTagsRetrievedListener()
        );
    }

    private class AmbianceTagsRetrievedListener implements TagHelper.OnTagsRetrievedListener {

        @Override
        public void onTagsRetrieved(List<Tag> tags) {
            // Skips replies that arrive after the fragment was detached.
            if (isAdded()) {
                // Don't show the tags that are not followable.
                Iterator<Tag> iterator = tags.iterator();
                while (iterator.hasNext()) {
                    Tag tag = iterator.next();
                    if (!tag.isFollowable()) {
                        iterator.remove();
                    }
                }

                setTags(tags);
            }
        }

        @Override
        public void onException(Exception e) {
            e.printStackTrace();
        }
    }
}
