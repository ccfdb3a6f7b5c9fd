/*
 * Shows a grid of events fetched in the background and hands a tapped event to the host activity.
 * onAttach keeps the activity as the click listener, and onCreateView builds a new adapter and
 * wires it to the grid. Each onStart begins a fresh RetrieveEventsAsyncTask, and onPause cancels
 * it. The task shows the progress bar, replaces the adapter's items on success, logs failures and
 * hides the bar while the fragment is still added. Each cell is a square EventView whose image URL
 * is only requested once the view has been measured.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.ui.widget.components.LabeledImageView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.ImageUtils;

import java.util.List;

public class MyEventsFragment extends BaseFragment implements GridView.OnItemClickListener {

    /**
     * Created in onCreateView and filled by the task's onSuccess, so a recreated view starts empty
     * until the next fetch finishes.
     */
    private EventsListAdapter mListAdapter;
    /**
     * Kept so onPause can cancel the fetch that onStart began; each onStart overwrites it with a
     * new task.
     */
    private AsyncTask<List<Event>> mRetrieveEventsAsyncTask;
    private IViewEventOnClickListener mOnViewEventClickListener;

    @Override
    public String getTitle() {
        return getString(R.string.rightslidingmenu_myevents);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public String getAnalyticsName() {
        return "My Events";
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement
        // IViewEventOnClickListener.
        mOnViewEventClickListener = (IViewEventOnClickListener) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_objectstable, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.fragment_objectstable_tablelistview);

        mListAdapter = new EventsListAdapter();
        gridView.setAdapter(mListAdapter);
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRetrieveEventsAsyncTask = new RetrieveEventsAsyncTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRetrieveEventsAsyncTask.cancelInterrupt();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Looks the event up by grid position, so grid positions must match adapter indexes.
        Event event = mListAdapter.getItem(position);
        mOnViewEventClickListener.onViewEventClicked(event);
    }

    /**
     * Binds each Event to an EventView, reusing recycled cells.
     */
    private class EventsListAdapter extends ArrayAdapter<Event> {

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled views can only be EventViews, because this adapter creates no other view
            // type; null means a new cell is needed.
            EventView objectView = ((EventView) convertView);
            if (objectView == null) {
                objectView = new EventView(getActivity());
            }

            Event event = getItem(position);

            objectView.setImageUrl(event.getImgUrl());
            // A missing tag or location becomes an empty string, so a recycled cell does not keep
            // the previous event's text.
            objectView.setTopDetailText(event.getFirstTag() == null ? "" : event.getFirstTag().getText());
            objectView.setBottomDetailText(event.getRelativeStartDayAndTime(getActivity()));

            objectView.setTitle(event.getTitle());
            objectView.setSubtitle(event.getLocation() == null ? "" : event.getLocation().getName());
            return objectView;
        }
    }

    /**
     * Square grid cell: an image with tag and time labels, plus a title and a subtitle.
     */
    private class EventView extends FrameLayout {
        private LabeledImageView mLabeledImageView;
        private UIETextView mTitleTV;
        private UIETextView mSubtitleTV;

        EventView(final Context context) {
            super(context);
            init();
        }

        private void init() {
            // attachToRoot true makes the layout's children part of this view, so the findViewById
            // calls below can find them.
            LayoutInflater.from(getContext()).inflate(R.layout.view_objectinfo, this, true);
            mLabeledImageView = (LabeledImageView) findViewById(R.id.view_objectinfo_labeledimageview);
            mTitleTV = (UIETextView) findViewById(R.id.view_objectinfo_titletv);
            mSubtitleTV = (UIETextView) findViewById(R.id.view_objectinfo_subtitletv);

            // The icons are set once per view because every event cell shows a tag and a time.
            mLabeledImageView.getTopDetailTV().setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_small, 0, 0, 0);
            mLabeledImageView.getBottomDetailTV().setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_small, 0, 0, 0);
        }

        public void setTopDetailText(final CharSequence topDetailText) {
            mLabeledImageView.getTopDetailTV().setText(topDetailText);
        }

        public void setBottomDetailText(final CharSequence bottomDetailText) {
            mLabeledImageView.getBottomDetailTV().setText(bottomDetailText);
        }

        /**
         * Setting the image url might cause bitmaps to be loaded and has to happen on the UI Thread
         * definitely should not set it to the view that hasn't measured yet
         */
        public void setImageUrl(final String imageUrl) {
            // Clearing the bitmap first stops a recycled cell from showing the previous event's
            // image while the new one loads.
            mLabeledImageView.getImageView().setBitmap(null);
            mLabeledImageView.getViewTreeObserver().addOnPreDrawListener(new ImageViewPreDrawListener(imageUrl));
        }

        public void setTitle(final CharSequence title) {
            mTitleTV.setText(title);
        }

        public void setSubtitle(CharSequence subtitle) {
            mSubtitleTV.setText(subtitle);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Calculate square
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        /**
         * Waits for the first draw after binding, when the image view has its final measured size.
         */
        private class ImageViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

            private final String mImageUrl;

            ImageViewPreDrawListener(String imageUrl) {
                mImageUrl = imageUrl;
            }

            @Override
            public boolean onPreDraw() {
                // Removes itself before loading, so each setImageUrl call triggers one load at
                // most.
                mLabeledImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The URL is resized to the measured pixel size, so the image fetched matches the
                // cell.
                mLabeledImageView.getImageView().setImageUrl(ImageUtils.getResizedUIEUrlFromPx(mImageUrl, mLabeledImageView.getMeasuredWidth(), mLabeledImageView.getMeasuredHeight()));
                // Returning true lets the current draw go ahead.
                return true;
            }
        }
    }

    private class RetrieveEventsAsyncTask extends AsyncTask<List<Event>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().findViewById(R.id.fragment_objectstable_progressbar).setVisibility(View.VISIBLE);
        }

        @Override
        public List<Event> call() throws KamaException {
            // Asks the API helper for homepage events, passing 20.
            return getApiHelper().getHomepageEvents(20);
        }

        @Override
        protected void onSuccess(List<Event> result) {
            // Results replace what the adapter holds from an earlier start.
            mListAdapter.clear();
            for (Event event : result) {
                mListAdapter.add(event);
            }
        }

        @Override
        protected void onException(Exception e) {
            // A failure is only logged, and the adapter keeps whatever it held before.
            Logger.log(e);
        }

        @Override
        protected void onFinally() {
            // Skips hiding the progress bar once the fragment is no longer added, when its view
            // may be gone.
            if (isAdded()) {
                getView().findViewById(R.id.fragment_objectstable_progressbar).setVisibility(View.GONE);
            }
        }
    }
}
