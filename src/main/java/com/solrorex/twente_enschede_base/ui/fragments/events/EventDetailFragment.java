/*
 * Shows the details of one event, taken from the fragment arguments or, after recreation, from
 * saved state in onActivityCreated. onAttach casts the host activity to the listener interfaces
 * that the location, related-event and deal sections call back into. createDetailsView builds the
 * expandable sections and keeps the related, prices and deals sections in fields. On each resume
 * the fragment hides the related and prices sections when they have no content and starts an async
 * deal request. The fragment is the request's listener, so onDealsRetrieved or onException then
 * shows or hides the deals section. Those fields must be set by createDetailsView before onResume
 * runs.
 */
package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.GalleryItem;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.DealHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventTagHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnMapOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectDetailFragment;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.DealDetailsExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.InformationExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.LocationExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.PricesExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.RSVPExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.RelatedExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.SocialExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.TagsExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.WhenExpandableTitleView;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing details on an event.
 */
public class EventDetailFragment extends AbstractObjectDetailFragment implements DealHelper.OnDealsRetrievedListener {

    /**
     * Key used both for the fragment arguments and for the saved-state bundle, so one lookup name
     * serves both paths in onActivityCreated; the value is stored with putSerializable, so it must
     * be Serializable.
     */
    public static final String EXTRA_EVENT = "event";

    private DealDetailsExpandableTitleView mDealDetailsETV;
    private RelatedExpandableTitleView mRelatedETV;
    private PricesExpandableTitleView mPricesETV;
    private IViewLocationOnClickListener mViewLocationOnClickListener;
    private IViewLocationOnMapOnClickListener mViewLocationOnMapOnClickListener;
    private IViewEventOnClickListener mViewEventOnClickListener;
    private Event mEvent;


    @Override
    public String getAnalyticsName() {
        return "Event detail";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the event lets onActivityCreated restore it when the fragment is recreated,
        // instead of reading the arguments again.
        outState.putSerializable(EXTRA_EVENT, mEvent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the arguments, so a restored fragment keeps the event it
        // last held.
        if (savedInstanceState != null) {
            mEvent = (Event) savedInstanceState.getSerializable(EXTRA_EVENT);
        } else {
            mEvent = (Event) getArguments().get(EXTRA_EVENT);
        }

        // Runs on every onActivityCreated, so a recreated fragment reports the detail view again.
        Analytics.sendEvent(getActivity(), "Event", "Detail", mEvent.getTitle(), null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement all three interfaces, or attaching throws
        // ClassCastException; the listeners are handed to the sections in createDetailsView.
        mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;
        mViewLocationOnMapOnClickListener = (IViewLocationOnMapOnClickListener) activity;
        mViewEventOnClickListener = (IViewEventOnClickListener) activity;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the deals are requested again each time the fragment comes back
        // to the front.
        hideUnnecessaryETVs();
        retrieveDeals();
    }

    public Event getEvent() {
        return mEvent;
    }

    private void hideUnnecessaryETVs() {
        // The related section is hidden only when both ids are 0; for example parentId 0 with
        // previousId 12 keeps it visible.
        if (mEvent.getParentId() == 0 && mEvent.getPreviousId() == 0) {
            mRelatedETV.setVisibility(View.GONE);
        }
        if (mEvent.getAvailablePrices().isEmpty()) {
            mPricesETV.setVisibility(View.GONE);
        }

    }


    private void retrieveDeals() {
        Logger.log(getActivity(), "Retrieving Deals for Event");
        // Puts the deals section into its no-data state until one of the callbacks below reports
        // back.
        mDealDetailsETV.setDataAvailable(false);

        // This fragment is the listener, so the result arrives in onDealsRetrieved or, on failure,
        // in onException.
        DealHelper.asyncRequestUpdatedDealsForEvent(getActivity(), getApiHelper(), mEvent, this);
    }

    @Override
    public void onDealsRetrieved(List<Deal> deals) {
        Logger.log(getActivity(), "Done retrieving Deals for Event: " + (deals == null ? 0 : deals.size()));
        // A null list and an empty list are handled alike: both hide the deals section, and the
        // log line above reports 0 for either.
        if (deals == null || deals.isEmpty()) {
            mDealDetailsETV.setVisibility(View.GONE);
        } else {
            mDealDetailsETV.setDataAvailable(true);
            mDealDetailsETV.setDeals(deals);
            // Set to VISIBLE explicitly because an earlier empty result or exception may have set
            // it to GONE on a previous resume.
            mDealDetailsETV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onException(Exception exception) {
        super.onException(exception);

        // After the superclass has handled the exception, the deals section is hidden rather than
        // left in its no-data state.
        mDealDetailsETV.setVisibility(View.GONE);
    }

    //========================================================
    // Views
    //========================================================

    @Override
    public String getTitle() {
        return mEvent.getTitle();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.fragment_eventdetail_subtitle);
    }

    @Override
    protected String getImageTitle() {
        return mEvent.getTitle();
    }

    @Override
    protected String getImageSubtitle() {
        // Falls back from the event subtitle to the location name, then to an empty string when
        // there is no location.
        if (!StringUtils.isEmptyOrNull(mEvent.getSubtitle())) {
            return mEvent.getSubtitle();
        }
        return mEvent.getLocation() != null ? mEvent.getLocation().getName() : "";
    }

    @Override
    protected int getImageIconResId() {
        // The generic event icon stays unless the event has a location with a category, in which
        // case the category's medium white group icon is used.
        int result = R.drawable.event_medium_white;
        Location location = mEvent.getLocation();
        if (location != null && location.getCategory() != null) {
            result = location.getCategory().getGroupDrawable(getActivity(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.WHITE);
        }
        return result;
    }

    @Override
    protected List<String> getImageUrls() {
        List<String> imageUrls = new ArrayList<String>();
        // The main image always comes first, followed by each gallery image in order; an event
        // with two gallery items yields three URLs.
        imageUrls.add(mEvent.getImgUrl());
        for (GalleryItem gi : mEvent.getAvailableGalleryItems()) {
            imageUrls.add(gi.getImageUrl());
        }
        return imageUrls;
    }

    @Override
    protected String getVideo() {
        // Events supply no video.
        return null;
    }

    @Override
    protected String getDescription() {
        return mEvent.getDescription();
    }

    @Override
    protected View createDetailsView(ViewGroup detailsHolder) {
        View detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_objectdetail_eventdetails, detailsHolder, false);

        // RSVP ETV
        RSVPExpandableTitleView rsvpETV = (RSVPExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_rsvpetv);
        rsvpETV.setEvent(mEvent, getApiHelper());
        // The RSVP section is shown only to an authenticated user in the Twente app; otherwise it
        // is GONE but still receives the event.
        rsvpETV.setVisibility(getApiHelper().isAuthenticated() && isTwenteApp() ? View.VISIBLE : View.GONE);

        // When ETV
        WhenExpandableTitleView whenETV = (WhenExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_whenetv);
        whenETV.setTitle(getString(R.string.fragment_eventdetail_when));
        whenETV.setCalendarRules(mEvent.getAvailableCalendarRules());

        // Information ETV
        InformationExpandableTitleView informationExpandableTitleView = (InformationExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_informationetv);
        informationExpandableTitleView.setTitle(getActivity().getString(R.string.information));
        informationExpandableTitleView.setUrl(mEvent.getOfficialSite());

        // Related ETV
        mRelatedETV = (RelatedExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_relatedetv);
        mRelatedETV.setEvent(mEvent);
        mRelatedETV.setViewEventOnClickListener(mViewEventOnClickListener);

        // Prices ETV
        mPricesETV = (PricesExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_pricesetv);
        mPricesETV.setTitle(getString(R.string.fragment_eventdetail_prices));
        mPricesETV.setPrices(mEvent.getAvailablePrices());

        // Location ETV
        LocationExpandableTitleView locationETV = (LocationExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_locationetv);
        locationETV.setTitle(getString(R.string.fragment_eventdetail_location));
        Location location = mEvent.getLocation();
        // With no linked location, a Location is assembled from the event's custom title, address,
        // zipcode and city, so the location section always receives an object.
        if (location == null) {
            location = new Location();
            location.setName(mEvent.getCustomLocationTitle());
            location.setAddress(mEvent.getCustomLocationAddress());
            location.setZipcode(mEvent.getCustomLocationZipcode());
            location.setCity(mEvent.getCustomLocationCity());
        }
        locationETV.setLocation(location);
        locationETV.setViewLocationOnClicklistener(mViewLocationOnClickListener);
        locationETV.setViewOnMapOnClickListener(mViewLocationOnMapOnClickListener);

        // Social ETV
        SocialExpandableTitleView socialETV = (SocialExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_socialetv);
        socialETV.setTitle(getString(R.string.fragment_eventdetail_social));
        socialETV.setShareData(mEvent.getTitle(), mEvent.getUrl());

        // Deals ETV
        mDealDetailsETV = (DealDetailsExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_eventdetails_dealsetv);
        mDealDetailsETV.setTitle(getString(R.string.fragment_eventdetail_deals));
        mDealDetailsETV.setOnDealClickedListener((IViewDealOnClickListener) getActivity());

        return detailsView;
    }

    @Override
    protected TagsExpandableTitleView getTagsExpandableTitleView() {
        // Found by id under the details holder, so the view from createDetailsView must already be
        // in that holder.
        return (TagsExpandableTitleView) getDetailsHolder().findViewById(R.id.fragment_objectdetail_eventdetails_followetv);
    }


    @Override
    protected List<Tag> getTags() {
        List<Tag> tags;

        // A database error yields an empty tag list, so the tags section shows nothing instead of
        // the error reaching the caller.
        try {
            tags = EventTagHelper.getTagsForEvent(getActivity(), mEvent);
        } catch (SQLException e) {
            tags = new ArrayList<Tag>();
        }

        return tags;
    }
}
