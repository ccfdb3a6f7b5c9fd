/*
 * Shows a grid mixing suggested locations and deals. Taps go to the host activity's location or
 * deal listener. Each start fetches locations first, replaces the grid's contents with them, and
 * only then starts a deal fetch that appends deals after them. Every entry is wrapped in an
 * ObjectHolder. The adapter and the click handler both branch on whether its location is set,
 * binding different icons and texts. mRetrieveObjectsTask is reassigned to whichever stage is
 * running, so onPause cancels the current stage. Only the location stage shows and hides the
 * progress bar.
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
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.widget.components.LabeledImageView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.ImageUtils;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

import java.util.List;

public class SuggestedFragment extends BaseFragment implements GridView.OnItemClickListener {

    /**
     * Wildcard type because the field holds the location task first and then the deal task.
     */
    private AsyncTask<?> mRetrieveObjectsTask;
    /**
     * Holds locations first, then deals, in fetch order.
     */
    private ObjectListAdapter mListAdapter;

    private IViewDealOnClickListener mViewDealOnClickListener;
    private IViewLocationOnClickListener mOnViewLocationOnClickListener;

    @Override
    public String getTitle() {
        return getString(R.string.rightslidingmenu_suggestedforme);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public String getAnalyticsName() {
        return "Suggested For Me";
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The host activity must implement both listener interfaces, or these casts throw
        // ClassCastException.
        mViewDealOnClickListener = (IViewDealOnClickListener) activity;
        mOnViewLocationOnClickListener = (IViewLocationOnClickListener) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_objectstable, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.fragment_objectstable_tablelistview);

        mListAdapter = new ObjectListAdapter();
        gridView.setAdapter(mListAdapter);
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the chain with the location fetch; its onSuccess starts the deal fetch.
        mRetrieveObjectsTask = new RetrieveLocationsAsyncTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels whichever stage the field currently points to, because the location task
        // replaces it with the deal task on success.
        mRetrieveObjectsTask.cancelInterrupt();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        ObjectHolder objectHolder = mListAdapter.getItem(position);
        // A holder with a location is treated as a location, and every other holder as a deal.
        if (objectHolder.location != null) {
            mOnViewLocationOnClickListener.onViewLocationClicked(objectHolder.location);
        } else {
            mViewDealOnClickListener.onDealClicked(objectHolder.deal);
        }
    }

    /**
     * Holds either a location or a deal.
     */
    private static class ObjectHolder {
        /**
         * Each constructor sets exactly one of the two fields and leaves the other null, which is
         * how the adapter and click handler tell them apart.
         */
        Deal deal;
        Location location;

        ObjectHolder(final Location location) {
            this.location = location;
        }

        ObjectHolder(final Deal deal) {
            this.deal = deal;
        }
    }

    /**
     * Binds each holder to an ObjectView, choosing the location or deal overload of bindView.
     */
    private class ObjectListAdapter extends ArrayAdapter<ObjectHolder> {
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled views are always ObjectViews, since this adapter creates no other type;
            // null means a new cell is needed.
            ObjectView objectView = ((ObjectView) convertView);
            if (objectView == null) {
                objectView = new ObjectView(getActivity());
            }

            ObjectHolder objectHolder = getItem(position);
            if (objectHolder.location != null) {
                bindView(objectView, objectHolder.location);
            } else {
                bindView(objectView, objectHolder.deal);
            }


            return objectView;
        }

        private void bindView(ObjectView objectView, Location location) {
            // The icons are set on every bind, not once in init, because recycled cells can switch
            // between location and deal icons.
            objectView.getTopDetailTV().setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_small, 0, 0, 0);
            // The bottom icon is the location category's group drawable in small size and white.
            objectView.getBottomDetailTV().setCompoundDrawablesWithIntrinsicBounds(location.getCategory().getGroupDrawable(getActivity(), ResourceUtils.Size.SMALL, ResourceUtils.Color.WHITE), 0, 0, 0);

            objectView.setImageUrl(location.getImgUrl());
            // A location without a tag passes null, which hides the top label instead of showing
            // it empty.
            objectView.setTopDetailText(location.getFirstTag() == null ? null : location.getFirstTag().getText());
            objectView.setBottomDetailText(location.getCategory().getName());
            objectView.setTitle(location.getName());
            // Locations have no subtitle; null clears any deal location name left from recycling.
            objectView.setSubtitle(null);
        }

        private void bindView(ObjectView objectView, Deal deal) {
            objectView.getTopDetailTV().setCompoundDrawablesWithIntrinsicBounds(R.drawable.label_small, 0, 0, 0);
            objectView.getBottomDetailTV().setCompoundDrawablesWithIntrinsicBounds(R.drawable.time_small, 0, 0, 0);

            objectView.setImageUrl(deal.getImgUrl());
            // The deal's validity text goes in the top label next to the label icon.
            objectView.setTopDetailText(deal.getReadableValidString(getActivity()));
            objectView.setBottomDetailText(null);
            objectView.setTitle(deal.getTitle());
            // A deal without a location shows no subtitle.
            objectView.setSubtitle(deal.getLocation() != null ? deal.getLocation().getName() : null);
        }
    }

    /**
     * Square grid cell like the event cell, but its label icons are set by the adapter on each
     * bind.
     */
    private class ObjectView extends FrameLayout {
        private LabeledImageView mLabeledImageView;
        private UIETextView mTitleTV;
        private UIETextView mSubtitleTV;

        ObjectView(final Context context) {
            super(context);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.view_objectinfo, this, true);
            mLabeledImageView = (LabeledImageView) findViewById(R.id.view_objectinfo_labeledimageview);
            mTitleTV = (UIETextView) findViewById(R.id.view_objectinfo_titletv);
            mSubtitleTV = (UIETextView) findViewById(R.id.view_objectinfo_subtitletv);
        }

        public void setTopDetailText(final CharSequence topDetailText) {
            // Visibility follows null: null hides the label, while an empty string keeps it
            // visible but blank.
            mLabeledImageView.getTopDetailTV().setVisibility(topDetailText == null ? View.GONE : View.VISIBLE);
            mLabeledImageView.getTopDetailTV().setText(topDetailText);
        }

        public void setBottomDetailText(final CharSequence bottomDetailText) {
            mLabeledImageView.getBottomDetailTV().setVisibility(bottomDetailText == null ? View.GONE : View.VISIBLE);
            mLabeledImageView.getBottomDetailTV().setText(bottomDetailText);
        }

        public UIETextView getTopDetailTV() {
            return mLabeledImageView.getTopDetailTV();
        }

        public UIETextView getBottomDetailTV() {
            return mLabeledImageView.getBottomDetailTV();
        }

        /**
         * Setting the image url might cause bitmaps to be loaded and has to happen on the UI Thread
         * definitely should not set it to the view that hasn't measured yet
         */
        public void setImageUrl(final String imageUrl) {
            // Clearing the bitmap first stops a recycled cell from showing the previous item's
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

        private class ImageViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

            private final String mImageUrl;

            ImageViewPreDrawListener(String imageUrl) {
                mImageUrl = imageUrl;
            }

            @Override
            public boolean onPreDraw() {
                // Removes itself first, so each setImageUrl call loads one image at most.
                mLabeledImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Requests the image resized to the measured pixel size of the cell.
                mLabeledImageView.getImageView().setImageUrl(ImageUtils.getResizedUIEUrlFromPx(mImageUrl, mLabeledImageView.getMeasuredWidth(), mLabeledImageView.getMeasuredHeight()));
                return true;
            }
        }
    }


    /**
     * Second stage of the chain. It has no onPreExecute or onFinally, so it never touches the
     * progress bar.
     */
    private class RetrieveDealsAsyncTask extends AsyncTask<List<Deal>> {
        @Override
        public List<Deal> call() throws KamaException {
            // Asks the API helper for suggested deals, passing 10.
            return getApiHelper().getSuggestedDeals(10);
        }

        @Override
        protected void onSuccess(List<Deal> result) {
            // Appends without clearing, so the deals follow the locations that are already in the
            // grid.
            for (Deal deal : result) {
                mListAdapter.add(new ObjectHolder(deal));
            }
        }

        @Override
        protected void onException(Exception e) {
            // Errors go to the fragment's own onException handler.
            SuggestedFragment.this.onException(e);
        }
    }


    private class RetrieveLocationsAsyncTask extends AsyncTask<List<Location>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress bar while the locations load.
            getView().findViewById(R.id.fragment_objectstable_progressbar).setVisibility(View.VISIBLE);
        }

        @Override
        public List<Location> call() throws KamaException {
            // Asks the API helper for suggested locations, passing 10.
            return getApiHelper().getSuggestedLocations(10);
        }

        @Override
        protected void onSuccess(List<Location> result) {
            // The locations and then the deals replace what the grid holds from an earlier start.
            mListAdapter.clear();
            for (Location location : result) {
                mListAdapter.add(new ObjectHolder(location));
            }
            // Deals are fetched only after the locations succeed. Storing the task lets onPause
            // cancel this second stage as well.
            mRetrieveObjectsTask = new RetrieveDealsAsyncTask().execute();
        }

        @Override
        protected void onException(Exception e) {
            SuggestedFragment.this.onException(e);
        }

        @Override
        protected void onFinally() {
            super.onFinally();
            // Skips hiding the progress bar once the fragment is no longer added, when its view
            // may be gone.
            if (isAdded()) {
                getView().findViewById(R.id.fragment_objectstable_progressbar).setVisibility(View.GONE);
            }
        }
    }
}
