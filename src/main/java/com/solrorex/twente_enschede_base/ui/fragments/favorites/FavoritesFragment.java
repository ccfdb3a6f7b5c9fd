/*
 * Shows the user's favorite locations and deals in one list with sticky section headers, and
 * forwards a tap to the host activity. On first creation it loads favorites through two background
 * tasks that run one after the other. The locations task clears the adapter and shows the progress
 * bar, and when it finishes it starts the deals task, which hides the bar. Locations are therefore
 * added before deals, so each header section stays in one block. The loaded list is written to the
 * saved state and read back on re-creation instead of being requested again.
 */
package com.solrorex.twente_enschede_base.ui.fragments.favorites;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.SmallListItemView;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FavoritesFragment extends BaseFragment {

    private static final String ANALYTICS_FAVORITES = "Favorites";
    /**
     * Bundle key under which onSaveInstanceState stores the favorites list and onActivityCreated
     * reads it back.
     */
    private static final String ARGUMENT_FAVORITES = "FAVORITES";

    private ProgressBar mProgressBar;
    private FavoritesAdapter mFavoritesAdapter;

    private IViewLocationOnClickListener mViewLocationOnClickListener;
    private IViewDealOnClickListener mViewDealOnClickListener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both click listener interfaces; otherwise these casts
        // throw ClassCastException when the fragment attaches.
        mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;
        mViewDealOnClickListener = (IViewDealOnClickListener) activity;
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.fragment_favorites_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public String getAnalyticsName() {
        return ANALYTICS_FAVORITES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.fragment_favorites_listview);
        // The adapter is created here, before onActivityCreated fills it either from saved state
        // or through the retrieval tasks.
        mFavoritesAdapter = new FavoritesAdapter(getActivity());
        listView.setAdapter(mFavoritesAdapter);
        listView.setOnItemClickListener(new OnFavoriteClickListener());

        mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_favorites_progressbar);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Try to get the data
        Collection<Favorite> favorites = null;
        // A saved list, even an empty one, is reused as is; only a missing entry triggers a new
        // request.
        if (savedInstanceState != null) {
            favorites = (Collection<Favorite>) savedInstanceState.getSerializable(ARGUMENT_FAVORITES);
        }

        if (favorites == null) {
            retrieveFavorites();
        } else {
            mFavoritesAdapter.clear();
            mFavoritesAdapter.addAll(favorites);
        }
    }

    private void retrieveFavorites() {
        new RetrieveFavoriteLocationsAsyncTask().execute();
    }

    /**
     * First step of the load chain: fetches favorite locations in the background and wraps each
     * one in a Favorite with only its location set.
     */
    private class RetrieveFavoriteLocationsAsyncTask extends AsyncTask<Collection<Location>> {
        @Override
        protected void onPreExecute() {
            // Emptying the adapter here makes a reload replace the current list rather than extend
            // it; the progress bar stays visible until the deals task ends.
            mFavoritesAdapter.clear();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Collection<Location> call() throws KamaException {
            return getApiHelper().getFavoriteLocations();
        }

        @Override
        protected void onSuccess(Collection<Location> locations) {
            Favorite f;
            for (Location location : locations) {
                f = new Favorite();
                f.setLocation(location);
                mFavoritesAdapter.add(f);
            }
        }

        @Override
        protected void onException(Exception e) {
            FavoritesFragment.this.onException(e);
        }

        @Override
        protected void onFinally() {
            // Starting the deals request here, rather than alongside this one, orders the list as
            // all locations then all deals, which getHeaderId relies on to give one header per
            // kind.
            new RetrieveFavoriteDealsAsyncTask().execute();
        }
    }

    /**
     * Second step of the chain; each deal becomes a Favorite with only its deal set and is
     * appended after the locations.
     */
    private class RetrieveFavoriteDealsAsyncTask extends AsyncTask<Collection<Deal>> {
        @Override
        public Collection<Deal> call() throws KamaException {
            return getApiHelper().getFavoriteDeals();
        }

        @Override
        protected void onSuccess(Collection<Deal> deals) {
            Favorite f;
            for (Deal deal : deals) {
                f = new Favorite();
                f.setDeal(deal);
                mFavoritesAdapter.add(f);
            }
        }

        @Override
        protected void onException(Exception e) {
            FavoritesFragment.this.onException(e);
        }

        @Override
        protected void onFinally() {
            // Hides the bar shown by the locations task, which ends the loading state for the
            // whole chain.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the adapter's current items into an ArrayList, which is Serializable, so the
        // whole list fits in the Bundle; each Favorite must also be able to serialize its location
        // or deal.
        Collection<Favorite> favorites = new ArrayList<Favorite>();
        for (int i = 0, count = mFavoritesAdapter.getCount(); i < count; i++) {
            favorites.add(mFavoritesAdapter.getItem(i));
        }
        outState.putSerializable(ARGUMENT_FAVORITES, (Serializable) favorites);
    }

    /**
     * Each Favorite built here holds one of a location or a deal, and the other field stays null;
     * callers tell the two kinds apart by checking whether the location is null.
     */
    private static class Favorite implements Serializable {
        private Location mLocation;
        private Deal mDeal;

        public Location getLocation() {
            return mLocation;
        }

        public void setLocation(Location location) {
            mLocation = location;
        }

        public Deal getDeal() {
            return mDeal;
        }

        public void setDeal(Deal deal) {
            mDeal = deal;
        }
    }

    private class OnFavoriteClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Favorite item = mFavoritesAdapter.getItem(position);
            // A favorite without a location is treated as a deal and sent to the deal listener.
            if (item.getLocation() != null) {
                mViewLocationOnClickListener.onViewLocationClicked(item.getLocation());
            } else {
                mViewDealOnClickListener.onDealClicked(item.getDeal());
            }
        }
    }

    /**
     * Item view type and header id both map a location to 1 and a deal to 2, so the sticky list
     * draws a new header wherever the kind changes.
     */
    private class FavoritesAdapter extends ArrayAdapter<Favorite> implements StickyListHeadersAdapter {
        private static final int TYPE_LOCATION = 1;
        private static final int TYPE_DEAL = 2;

        private final Context mContext;

        private FavoritesAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            Favorite item = getItem(position);
            return item.getLocation() != null ? TYPE_LOCATION : TYPE_DEAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are: the white selector background is set only when
            // a new row is built, and every call overwrites the text and image.
            SmallListItemView smallListItemView = (SmallListItemView) convertView;
            if (smallListItemView == null) {
                smallListItemView = new SmallListItemView(mContext);
                smallListItemView.setBackgroundResource(R.drawable.bg_selector_white);
            }

            if (getItemViewType(position) == TYPE_LOCATION) {
                fillInLocation(smallListItemView, getItem(position).getLocation());
            } else {
                fillInDeal(smallListItemView, getItem(position).getDeal());
            }

            return smallListItemView;
        }

        private void fillInLocation(SmallListItemView smallListItemView, Location location) {
            smallListItemView.setTitle(location.getName());
            smallListItemView.setSubtitle(location.getDescription());
            smallListItemView.setImageUrl(location.getImgUrl(), getTwenteEnschedeApplication().shouldCutCorners());
            // Shows the text of the location's first tag as the third line of the row.
            smallListItemView.setSubSubtitle(location.getFirstTag().getText());
        }

        private void fillInDeal(SmallListItemView smallListItemView, Deal deal) {
            smallListItemView.setTitle(deal.getTitle());
            smallListItemView.setSubtitle(deal.getDescription());
            smallListItemView.setImageUrl(deal.getImgUrl(), getTwenteEnschedeApplication().shouldCutCorners());
            smallListItemView.setSubSubtitle(deal.getTagLine());
        }

        @Override
        public long getHeaderId(int position) {
            Favorite item = getItem(position);
            // Because retrieval adds locations before deals, this id splits the list into at most
            // two sections.
            return item.getLocation() != null ? TYPE_LOCATION : TYPE_DEAL;
        }

        @Override
        public View getHeaderView(int position, View view, ViewGroup viewGroup) {
            UIETextView tv = (UIETextView) view;
            if (tv == null) {
                tv = (UIETextView) LayoutInflater.from(mContext).inflate(R.layout.view_tagslist_header, viewGroup, false);
            }
            // The label is chosen by header id: the locations tag string for kind 1, otherwise the
            // event-detail deals string.
            tv.setText(getHeaderId(position) == TYPE_LOCATION ? getString(R.string.tag_view_locations) : getString(R.string.fragment_eventdetail_deals));
            return tv;
        }
    }
}
