/*
 * An endless wrapper that never loads anything: the background load reports no more data and
 * appending does nothing, so the paging adds no rows to the wrapped list.
 */
package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.content.Context;

import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.util.Collection;

import org.joda.time.DateTime;

public class EndlessTagEventsListAdapter extends AbstractEndlessEventsListAdapter {

    public EndlessTagEventsListAdapter(Context context, EventsListAdapter wrapped) {
        super(context, wrapped);
    }

    @Override
    protected boolean cacheInBackground(DateTime onDay, String query, Collection<Tag> tags) throws Exception {
        // False tells `EndlessAdapter` there is no more data, so no further pages are requested.
        return false;
    }

    @Override
    protected void appendCachedData() {

    }
}
