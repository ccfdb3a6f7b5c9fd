/*
 * Counts one extra row past the wrapped adapter for as long as appending goes on, and runs each
 * load as a single AsyncTask on the thread pool, guarded by a loading flag.
 */
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Stand-in for cwac-endless's EndlessAdapter: a small working replacement with only the members
 * the app uses.
 * <p>
 * It wraps a ListAdapter and, while there may be more data, adds one last row showing the pending
 * view. When that row is shown, cacheInBackground() runs off the main thread, then
 * appendCachedData() runs on the main thread and the list is refreshed. This repeats for as long
 * as cacheInBackground() returns true. If it throws, onException() decides whether to keep going.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter mWrappedAdapter;

    private View mPendingView;
    private boolean mKeepOnAppending = true;
    private boolean mIsLoading;

    public EndlessAdapter(ListAdapter wrapped) {
        mWrappedAdapter = wrapped;

        // Changes of the wrapped adapter are passed on to the list showing this adapter.
        mWrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Runs off the main thread. Returns whether there may be more data after this batch.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Runs on the main thread after cacheInBackground() succeeded, to move the cached data into
     * the wrapped adapter.
     */
    protected abstract void appendCachedData();

    protected abstract View getPendingView(ViewGroup parent);

    /**
     * Called on the main thread when cacheInBackground() threw. Returns whether to keep trying.
     */
    protected abstract boolean onException(View pendingView, Exception e);

    public abstract Context getContext();

    protected ListAdapter getWrappedAdapter() {
        return mWrappedAdapter;
    }

    @Override
    public int getCount() {
        return mWrappedAdapter.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    /**
     * The pending row has no item, so it gives null.
     */
    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : mWrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : mWrappedAdapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrappedAdapter.getViewTypeCount() + 1;
    }

    /**
     * The pending row is never recycled into or from a row of the wrapped adapter.
     */
    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : mWrappedAdapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && mWrappedAdapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingRow(position)) {
            return mWrappedAdapter.getView(position, convertView, parent);
        }

        if (mPendingView == null) {
            mPendingView = getPendingView(parent);
        }

        // Showing the pending row starts the next load, unless one is already running.
        if (!mIsLoading) {
            mIsLoading = true;
            new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return mPendingView;
    }

    private boolean isPendingRow(int position) {
        return position >= mWrappedAdapter.getCount();
    }

    /**
     * The result is null on success, or the exception thrown by cacheInBackground().
     */
    private class AppendTask extends AsyncTask<Void, Void, Exception> {

        private boolean mHasMore;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                mHasMore = cacheInBackground();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            mIsLoading = false;

            if (e == null) {
                mKeepOnAppending = mHasMore;
                appendCachedData();
            } else {
                mKeepOnAppending = onException(mPendingView, e);
            }

            notifyDataSetChanged();
        }
    }
}
