/*
 * Pages events into an endless, sticky-header list one day at a time. Each background load moves
 * the last queried day forward by one, starting from the first day, which defaults to today's
 * midnight. It then hands the day, query and tags to a subclass. Changing the day, query or tags
 * resets the range, bumps a restart counter and clears the wrapped list. Subclasses call
 * `isCurrentPage` when appending, so a page started before a reset is dropped. Paging fields are
 * read and written under the adapter's lock because `cacheInBackground` runs off the UI thread.
 */
package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.interfaces.IExceptionListener;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class AbstractEndlessEventsListAdapter extends EndlessAdapter implements StickyListHeadersAdapter {

    private final EventsListAdapter mEventsListAdapter;
    private final Context mContext;

    private IExceptionListener mExceptionListener;

    /**
     * First day of the loaded range; null makes the next load start at today's midnight.
     */
    private DateTime mFirstQueriedDateTime;
    /**
     * Last day loaded so far; null means no page has been loaded since the last reset.
     */
    private DateTime mLastQueriedDateTime;
    private String mQuery;
    private Collection<Tag> mTags;
    /**
     * Counts the restarts of paging, so that a page loaded before the latest restart can be told
     * apart. The paging fields are shared with the background load and guarded by this adapter.
     */
    private int mRestarts;
    /**
     * The value of `mRestarts` captured when the page now loading was requested.
     */
    private int mPageRestarts;

    public AbstractEndlessEventsListAdapter(Context context, EventsListAdapter wrapped) {
        super(wrapped);
        mEventsListAdapter = wrapped;
        mContext = context;
    }

    public void setExceptionListener(IExceptionListener exceptionListener) {
        mExceptionListener = exceptionListener;
    }

    public synchronized void setDateTime(DateTime dateTime) {
        // Since the last day is set to null, the next load fetches this day itself; the query and
        // tags are kept.
        mFirstQueriedDateTime = dateTime;
        mLastQueriedDateTime = null;
        mRestarts++;

        mEventsListAdapter.clear();
    }

    public synchronized void setQuery(String query) {
        // The first day is reset to null, so paging starts again from today under the new query.
        mFirstQueriedDateTime = null;
        mLastQueriedDateTime = null;
        mRestarts++;

        mQuery = query;

        mEventsListAdapter.clear();
    }

    public synchronized void setSelectedTags(Collection<Tag> tags) {
        mFirstQueriedDateTime = null;
        mLastQueriedDateTime = null;
        mRestarts++;

        // The tags are copied, so later changes to the caller's collection do not affect loads
        // already planned.
        mTags = new ArrayList<Tag>(tags);

        mEventsListAdapter.clear();
    }

    public synchronized boolean hasContentsForDateTime(ReadableInstant dateTime) {
        // Both bounds are inclusive. For example, with first = Monday 00:00 and last = Wednesday
        // 00:00, Tuesday 12:00 gives true, but Wednesday 09:00 gives false because it is after the
        // last day's midnight.
        boolean isEqualOrAfterFirstQueriedDateTime = dateTime.isEqual(mFirstQueriedDateTime) || dateTime.isAfter(mFirstQueriedDateTime);
        boolean isEqualOrBeforeLastQueriedDateTime = dateTime.isEqual(mLastQueriedDateTime) || dateTime.isBefore(mLastQueriedDateTime);

        return isEqualOrAfterFirstQueriedDateTime && isEqualOrBeforeLastQueriedDateTime;
    }

    public synchronized DateTime getLastQueriedDateTime() {
        return mLastQueriedDateTime;
    }

    @Override
    protected final boolean cacheInBackground() throws Exception {
        DateTime onDay;
        String query;
        Collection<Tag> tags;
        // The range is advanced and the query, tags and restart count are snapshotted under the
        // lock. The load itself runs outside the lock, so the setters are not blocked during the
        // fetch.
        synchronized (this) {
            if (mFirstQueriedDateTime == null) {
                // `withMillisOfDay(0)` gives today's midnight in the default time zone.
                mFirstQueriedDateTime = DateTime.now().withMillisOfDay(0);
            }

            if (mLastQueriedDateTime == null) {
                mLastQueriedDateTime = mFirstQueriedDateTime;
            } else {
                // Pages follow day by day: the first load uses the first day, the second uses
                // first + 1, the third first + 2, and so on.
                mLastQueriedDateTime = mLastQueriedDateTime.plusDays(1);
            }
            onDay = mLastQueriedDateTime;
            query = mQuery;
            tags = mTags;
            // Records which restart this page belongs to, so `isCurrentPage` can tell whether a
            // reset happened while it loaded.
            mPageRestarts = mRestarts;
        }

        return cacheInBackground(onDay, query, tags);
    }

    /**
     * Whether the page just loaded was asked for after the latest change of day, query or tags. A
     * page of the old range must not be appended to the cleared list.
     */
    protected synchronized boolean isCurrentPage() {
        return mPageRestarts == mRestarts;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        // A progress spinner is shown as the pending row while the next page loads.
        return new ProgressBar(getContext());
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        // Errors are only passed on when a listener has been set; otherwise they are dropped
        // silently.
        if (mExceptionListener != null) {
            mExceptionListener.onException(e);
        }

        return false;
    }

    /**
     * Subclasses load the events for `onDay` into their own cache; per `EndlessAdapter`, returning
     * true means more pages may follow.
     */
    protected abstract boolean cacheInBackground(DateTime onDay, String query, Collection<Tag> tags) throws Exception;

    @Override
    public Event getItem(int position) {
        // The cast relies on the wrapped adapter holding only `Event` items.
        return (Event) super.getItem(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return mEventsListAdapter.getHeaderView(position, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        return mEventsListAdapter.getHeaderId(position);
    }

    @Override
    protected EventsListAdapter getWrappedAdapter() {
        return (EventsListAdapter) super.getWrappedAdapter();
    }

    protected ApiHelper getApiHelper() {
        // The base URL and API key come from the application object, which must be a
        // `TwenteEnschedeApplication`.
        TwenteEnschedeApplication twenteEnschedeApplication = (TwenteEnschedeApplication) getContext().getApplicationContext();

        return ApiHelper.getInstance(
                getContext(),
                twenteEnschedeApplication.getBaseUrl(),
                twenteEnschedeApplication.getApiKey());
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
