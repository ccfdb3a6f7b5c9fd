/*
 * Shows one deal in the shared object detail screen. The deal arrives serialized in the fragment
 * arguments, and its title, type, description, image, location, opening hours and share data feed
 * the base class hooks and a details view with expandable sections. A follow button toggles
 * whether the deal is on the user's list through background tasks that call the API helper, then
 * update mIsFavorite and the button label together through setIsFavorite. The favourite status is
 * fetched only when the user is authenticated; otherwise mIsFavorite stays false, so a first tap
 * tries to add the deal.
 */
package com.solrorex.twente_enschede_base.ui.fragments.deals;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.objects.KamaError;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnMapOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectDetailFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.DealDetailsExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.LocationExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.OpeningHoursExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.SocialExpandableTitleView;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DealDetailFragment extends AbstractObjectDetailFragment {
    public static final String EXTRA_DEAL = "com.solrorex.twente_enschede_base.deal";

    private Deal mDeal;
    /**
     * False until the status task reports otherwise; the click listener reads it to pick the next
     * status.
     */
    private boolean mIsFavorite;

    private UIETextView mFavoriteButton;

    private IViewLocationOnClickListener mLocationOnClickListener;
    private IViewLocationOnMapOnClickListener mViewLocationOnMapOnClickListener;

    @Override
    public String getAnalyticsName() {
        return "Deal detail";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must hold a Deal under EXTRA_DEAL; most methods here read mDeal, so it
        // must be set before they run.
        mDeal = (Deal) getArguments().getSerializable(EXTRA_DEAL);

        Analytics.sendEvent(getActivity(), "Deal", "Detail", mDeal.getTitle(), null);

        if (AuthHelper.isAuthenticated(getActivity())) {
            new RetrieveFavoriteStatusAsyncTask().execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement both listener interfaces, or these casts throw
        // ClassCastException.
        mLocationOnClickListener = (IViewLocationOnClickListener) activity;
        mViewLocationOnMapOnClickListener = (IViewLocationOnMapOnClickListener) activity;
    }

    public Deal getDeal() {
        return mDeal;
    }

    @Override
    protected int getImageIconResId() {
        return R.drawable.price_large;
    }

    @Override
    protected String getImageTitle() {
        return mDeal.getTitle();
    }

    @Override
    protected String getImageSubtitle() {
        // Prefers the deal type's title when it is non-empty, then the name of the deal's or its
        // event's location, and finally an empty string.
        return (mDeal.getType() != null && !StringUtils.isEmptyOrNull(mDeal.getType().getTitle())) ? mDeal.getType().getTitle() : getAvailableLocation() != null ? getAvailableLocation().getName() : "";
    }

    @Override
    protected List<String> getImageUrls() {
        return Arrays.asList(mDeal.getImgUrl());
    }

    @Override
    protected String getVideo() {
        return null;
    }

    @Override
    protected String getDescription() {
        return mDeal.getDescription();
    }

    @Override
    protected View createDetailsView(ViewGroup detailsHolder) {
        View detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_objectdetail_dealdetails, detailsHolder, false);

        // setIsFavorite writes to this button, so it must be assigned here before either status
        // task finishes.
        mFavoriteButton = (UIETextView) detailsView.findViewById(R.id.fragment_objectdetail_dealdetails_followtv);
        mFavoriteButton.setOnClickListener(new FollowOnClickListener());

        DealDetailsExpandableTitleView dealDetailsETV = (DealDetailsExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_dealdetails_priceetv);
        dealDetailsETV.setTitle(getString(R.string.fragment_dealdetail_price));
        dealDetailsETV.setDeal(mDeal);

        LocationExpandableTitleView locationETV = (LocationExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_dealdetails_locationetv);
        locationETV.setTitle(getString(R.string.fragment_dealdetail_location));
        locationETV.setLocation(mDeal.getLocation());
        locationETV.setViewLocationOnClicklistener(mLocationOnClickListener);
        locationETV.setViewOnMapOnClickListener(mViewLocationOnMapOnClickListener);

        OpeningHoursExpandableTitleView openingHoursETV = (OpeningHoursExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_dealdetails_openinghoursetv);
        openingHoursETV.setTitle(getString(R.string.fragment_locationdetail_openinghours));
        // When neither the deal nor its event has a location, null opening hours are passed on.
        if (getAvailableLocation() != null) {
            openingHoursETV.setOpeningHours(getAvailableLocation().getAvailableOpeningHours());
        } else {
            openingHoursETV.setOpeningHours(null);
        }

        SocialExpandableTitleView socialETV = (SocialExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_dealdetails_socialetv);
        socialETV.setTitle(getString(R.string.fragment_locationdetail_social));
        socialETV.setShareData(mDeal.getTitle(), mDeal.getUrl());

        return detailsView;
    }

    private Location getAvailableLocation() {
        // The deal's own location wins; a deal without one falls back to its event's location, and
        // the result is null when neither exists.
        return (mDeal.getLocation() != null) ? mDeal.getLocation() : (mDeal.getEvent() != null) ? mDeal.getEvent().getLocation() : null;
    }

    @Override
    public String getTitle() {
        return mDeal.getTitle();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.fragment_dealdetail_subtitle);
    }

    @Override
    protected List<Tag> getTags() {
        // Returns a new empty list on each call, so no tags are shown for deals.
        return new ArrayList<Tag>();
    }

    /**
     * Keeps the flag and the button label in step: true shows the remove-from-list text, false the
     * add-to-list text.
     */
    private void setIsFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;

        if (isFavorite) {
            mFavoriteButton.setText(R.string.view_removefromlist);
        } else {
            mFavoriteButton.setText(R.string.view_addtolist);
        }
    }


    private class FollowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The target status is fixed at tap time as the opposite of the current flag.
            new ToggleFollowAsyncTask(!mIsFavorite).execute();
        }
    }

    private class ToggleFollowAsyncTask extends AsyncTask<Void> {
        private final boolean mNewFavoriteStatus;

        private ToggleFollowAsyncTask(boolean newFavoriteStatus) {
            mNewFavoriteStatus = newFavoriteStatus;
        }

        @Override
        public Void call() throws KamaException {
            if (mNewFavoriteStatus) {
                getApiHelper().addFavoriteDeal(mDeal);
            } else {
                getApiHelper().removeFavoriteDeal(mDeal);
            }
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) {
            setIsFavorite(mNewFavoriteStatus);
        }

        @Override
        protected void onException(Exception exception) {
            // On failure the flag returns to the status before the tap; for example, a failed add
            // (target true) leaves the deal marked as not favourite.
            setIsFavorite(!mNewFavoriteStatus);
        }
    }

    private class RetrieveFavoriteStatusAsyncTask extends AsyncTask<Void> {
        @Override
        public Void call() throws KamaException {
            getApiHelper().executeFavoriteDealGet(mDeal);
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) {
            // A successful fetch of the favourite deal means it is on the list.
            setIsFavorite(true);
        }

        @Override
        protected void onException(Exception exception) {
            // The base handling runs first for every exception, before the 404 check.
            super.onException(exception);

            if (exception instanceof KamaException) {
                KamaException kamaException = (KamaException) exception;
                KamaError kamaError = kamaException.getKamaError();
                // A 404 from the API means the deal is not a favourite; any other KamaException
                // goes to the fragment's own onException, and non-Kama exceptions get only the
                // base handling.
                if (kamaError != null && kamaError.getStatusCode() == 404) {
                    // Not a favorite
                    setIsFavorite(false);
                } else {
                    DealDetailFragment.this.onException(exception);
                }
            }

        }
    }
}
