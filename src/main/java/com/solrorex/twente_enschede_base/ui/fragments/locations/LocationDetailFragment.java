/*
 * Shows the detail screen for one location: opening hours, contact, reviews, events, social
 * sharing, deals and a favorite button. The location is loaded in onActivityCreated, from saved
 * state when present and otherwise from the arguments, and the view-building and getter methods
 * read it. Each start launches three background requests for reviews, events and deals. Each
 * section is marked as lacking data until its callback arrives, and onPause cancels the requests
 * still tracked. For signed-in users a background call reads the favorite status, and the follow
 * button toggles it through the API.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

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
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.GalleryItem;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.DealHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.ReviewHelper;
import com.solrorex.twente_enschede_base.interfaces.IRequestSubmitReviewOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnMapOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewReviewOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewReviewsOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectDetailFragment;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.DealDetailsExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.EventsExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.LocationExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.OpeningHoursExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.ReviewsExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.SocialExpandableTitleView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.TagsExpandableTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for the review, event and deal helpers, so each result arrives in
 * the matching on...Retrieved method and each failure in onException.
 */
public class LocationDetailFragment extends AbstractObjectDetailFragment implements EventHelper.OnEventsRetrievedListener,
  DealHelper.OnDealsRetrievedListener, ReviewHelper.OnReviewsRetrievedListener {

  /**
   * Bundle key used both for the incoming arguments and for the saved instance state that holds
   * the serialized location.
   */
  public static final String LOCATION = "location";

  /**
   * The three section views are null until createDetailsView assigns them, and the retrieval
   * callbacks and onException all dereference them.
   */
  private EventsExpandableTitleView mEventsETV;
  private ReviewsExpandableTitleView mReviewETV;
  private DealDetailsExpandableTitleView mDealsETV;

  private Location mLocation;

  private UIETextView mFavoriteButton;

  /**
   * Holds the last status passed to setIsFavorite and starts false; the follow button requests the
   * opposite of this value.
   */
  private boolean mIsFavorite;

  private IViewLocationOnMapOnClickListener mViewLocationOnMapOnClickListener;
  private IViewReviewOnClickListener mViewReviewOnClickListener;
  private IViewReviewsOnClickListener mViewReviewsOnClickListener;
  private IRequestSubmitReviewOnClickListener mRequestSubmitReviewOnClickListener;
  private IViewEventOnClickListener mViewEventOnClickListener;
  private IViewDealOnClickListener mDealOnClickListener;

  /**
   * Handles to running requests so onPause can cancel them; null means there is nothing to cancel.
   */
  private AsyncTask<?> mRetrieveDealsAsyncTask;
  private AsyncTask<?> mRetrieveReviewsAsyncTask;
  private AsyncTask<?> mRetrieveEventsAsyncTask;

  @Override
  public String getAnalyticsName() {
    return "Location detail";
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving the location lets onActivityCreated restore it after recreation without going back to
    // the arguments.
    outState.putSerializable(LOCATION, mLocation);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Saved state takes priority over the arguments, so a recreated fragment shows the location it
    // last held.
    if (savedInstanceState != null) {
      mLocation = (Location) savedInstanceState.getSerializable(LOCATION);
    } else {
      mLocation = (Location) getArguments().getSerializable(LOCATION);
    }

    // Analytics
    Analytics.sendEvent(getActivity(), "Location", "Detail", mLocation.getName(), null);


    // The status check runs only when signed in; otherwise mIsFavorite stays false and the button
    // label is not set here.
    if (AuthHelper.isAuthenticated(getActivity())) {
      new RetrieveFavoriteStatusAsyncTask(mLocation).execute();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Each cast throws ClassCastException if the host activity lacks that interface, so any
    // activity hosting this fragment must implement all six.
    mViewLocationOnMapOnClickListener = (IViewLocationOnMapOnClickListener) activity;
    mViewReviewOnClickListener = (IViewReviewOnClickListener) activity;
    mViewReviewsOnClickListener = (IViewReviewsOnClickListener) activity;
    mRequestSubmitReviewOnClickListener = (IRequestSubmitReviewOnClickListener) activity;
    mViewEventOnClickListener = (IViewEventOnClickListener) activity;
    mDealOnClickListener = (IViewDealOnClickListener) activity;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Data is fetched again on every start, which pairs with onPause cancelling the requests:
    // after a pause and resume, all three sections reload.
    retrieveData();
  }

  private void retrieveData() {
    retrieveReviews();
    retrieveEvents();
    retrieveDeals();
  }

  private void retrieveReviews() {
    Logger.log(getActivity(), "Retrieving reviews for location");

    // Clearing the flag before requesting lets onException tell that this section never received a
    // result and hide it.
    mReviewETV.setDataAvailable(false);
    mRetrieveReviewsAsyncTask = ReviewHelper.asyncRequestReviewsForLocation(getApiHelper(), mLocation, this);
  }

  @Override
  public void onReviewsRetrieved(List<Review> reviews) {
    Logger.log(getActivity(), "Done retrieving reviews for location: " + (reviews == null ? 0 : reviews.size()));

    // Reviews get no emptiness check, so unlike events and deals this section is not hidden by
    // list size.
    mReviewETV.setReviews((ArrayList<Review>) reviews);
    mReviewETV.setDataAvailable(true);
  }

  private void retrieveEvents() {
    Logger.log(getActivity(), "Retrieving Events for Location");
    mEventsETV.setDataAvailable(false);
    mRetrieveEventsAsyncTask = EventHelper.asyncRequestSortedUpdatedEventsForLocation(
      getActivity(),
      getApiHelper(),
      mLocation,
      this
    );
  }

  @Override
  public void onEventsRetrieved(List<Event> events) {
    Logger.log(getActivity(),
      "Done retrieving Events for Location: " + (events == null ? 0 : events.size())
    );

    // Dropping the handle means a later onPause does not cancel a task that has already delivered.
    mRetrieveEventsAsyncTask = null;

    mEventsETV.setDataAvailable(true);

    // Zero events or a null list hides the section with GONE; three events make it VISIBLE and
    // pass all three to the view.
    if (events != null && !events.isEmpty()) {
      mEventsETV.setVisibility(View.VISIBLE);
      mEventsETV.setEvents(events);
    } else {
      mEventsETV.setVisibility(View.GONE);
    }
  }

  private void retrieveDeals() {
    Logger.log(getActivity(), "Retrieving Deals for Location");
    mDealsETV.setDataAvailable(false);
    mRetrieveDealsAsyncTask = DealHelper.asyncRequestUpdatedDealsForLocation(
      getActivity(),
      getApiHelper(),
      mLocation,
      this
    );
  }

  @Override
  public void onDealsRetrieved(List<Deal> deals) {
    Logger.log(getActivity(),
      "Done retrieving Deals for Location: " + (deals == null ? 0 : deals.size())
    );

    mDealsETV.setDataAvailable(true);

    // Same rule as for events: the deals section appears only when at least one deal came back.
    if (deals != null && !deals.isEmpty()) {
      mDealsETV.setVisibility(View.VISIBLE);
      mDealsETV.setDeals(deals);
    } else {
      mDealsETV.setVisibility(View.GONE);
    }
  }

  /**
   * Receives failures from all three retrieval helpers and from the favorite check when the error
   * is not a 404. It cannot tell which request failed, so it hides every section still awaiting
   * data.
   */
  @Override
  public void onException(Exception e) {
    // Hide the views that have no data yet
    if (!mDealsETV.hasDataAvailable()) {
      mDealsETV.setVisibility(View.GONE);
    }
    if (!mEventsETV.hasDataAvailable()) {
      mEventsETV.setVisibility(View.GONE);
    }
    if (!mReviewETV.hasDataAvailable()) {
      mReviewETV.setVisibility(View.GONE);
    }

    // Sections that already received data are left as they are before the base class handles the
    // error.
    super.onException(e);
  }

  public Location getLocation() {
    return mLocation;
  }

  @Override
  public String getTitle() {
    return mLocation.getName();
  }

  @Override
  protected String getSubtitle() {
    return getString(R.string.fragment_locationdetail_subtitle);
  }

  @Override
  protected String getImageTitle() {
    return mLocation.getName();
  }

  @Override
  protected String getImageSubtitle() {
    return mLocation.getCategory().getName();
  }

  @Override
  protected double getImageScore() {
    return mLocation.getReviewScore();
  }

  /**
   * The main image always comes first, followed by the gallery images in their given order; a
   * location without gallery items yields a one-element list.
   */
  @Override
  protected List<String> getImageUrls() {
    List<String> imageUrls = new ArrayList<>();
    imageUrls.add(mLocation.getImgUrl());
    if (mLocation.getAvailableGalleryItems() != null) {
      for (GalleryItem gi : mLocation.getAvailableGalleryItems()) {
        imageUrls.add(gi.getImageUrl());
      }
    }

    return imageUrls;
  }

  @Override
  protected String getVideo() {
    // Locations have no video here, so this always returns null.
    return null;
  }

  @Override
  protected String getDescription() {
    return mLocation.getDescription();
  }

  @Override
  public void onPause() {
    // Cancelling here keeps late callbacks from updating sections while paused; onStart issues
    // fresh requests.
    super.onPause();
    cancelRetrieveReviewsAsyncTask();
    cancelRetrieveEventsAsyncTask();
    cancelRetrieveDealsAsyncTask();
  }

  private void cancelRetrieveReviewsAsyncTask() {
    // Nulling the handle after cancelling makes repeated pauses do nothing further.
    if (mRetrieveReviewsAsyncTask != null) {
      mRetrieveReviewsAsyncTask.cancelInterrupt();
      mRetrieveReviewsAsyncTask = null;
    }
  }

  private void cancelRetrieveEventsAsyncTask() {
    if (mRetrieveEventsAsyncTask != null) {
      mRetrieveEventsAsyncTask.cancelInterrupt();
      mRetrieveEventsAsyncTask = null;
    }
  }

  private void cancelRetrieveDealsAsyncTask() {
    if (mRetrieveDealsAsyncTask != null) {
      mRetrieveDealsAsyncTask.cancelInterrupt();
      mRetrieveDealsAsyncTask = null;
    }
  }

  @Override
  protected View createDetailsView(ViewGroup detailsHolder) {
    View detailsView = LayoutInflater.from(getActivity())
      .inflate(R.layout.fragment_objectdetail_locationdetails, detailsHolder, false);

    mFavoriteButton = (UIETextView) detailsView.findViewById(R.id.fragment_objectdetail_locationdetails_followtv);
    // The button is shown only when the API helper is authenticated and the app is the Twente app.
    // Otherwise it is GONE, though its click listener is still attached.
    mFavoriteButton.setVisibility(getApiHelper().isAuthenticated() && isTwenteApp() ? View.VISIBLE : View.GONE);
    mFavoriteButton.setOnClickListener(new FollowOnClickListener());

    OpeningHoursExpandableTitleView openingHoursETV =
      (OpeningHoursExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_locationdetails_openinghourstv);
    // Setting the opening hours first matters, because the visibility check below reads the result
    // of this call.
    openingHoursETV.setOpeningHours(mLocation.getAvailableOpeningHours());

    LocationExpandableTitleView locationETV = (LocationExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_locationdetails_contactetv);
    locationETV.setTitle(getString(R.string.fragment_locationdetail_contact));
    locationETV.setLocation(mLocation);
    locationETV.setViewOnMapOnClickListener(mViewLocationOnMapOnClickListener);
    locationETV.hideLocationContent();

    // The contact section starts expanded only when the opening-hours view ended up GONE after
    // receiving its data.
    if (openingHoursETV.getVisibility() == View.GONE) {
      locationETV.expandContent();
    }

    mReviewETV = (ReviewsExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_locationdetails_reviewetv);
    mReviewETV.setTitle(getString(R.string.fragment_locationdetail_review));
    // The review listeners are given the location along with the callbacks; the other sections get
    // only their listener.
    mReviewETV.setViewReviewOnClickListener(mViewReviewOnClickListener, mLocation);
    mReviewETV.setViewReviewsOnClickListener(mViewReviewsOnClickListener);
    mReviewETV.setRequestSubmitReviewOnClickListener(mRequestSubmitReviewOnClickListener, mLocation);

    mEventsETV = (EventsExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_locationdetails_eventsetv);
    mEventsETV.setViewEventOnClickListener(mViewEventOnClickListener);

    SocialExpandableTitleView socialETV = (SocialExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_locationdetails_socialetv);
    socialETV.setTitle(getString(R.string.fragment_locationdetail_social));
    socialETV.setShareData(mLocation.getName(), mLocation.getUrl());

    mDealsETV = (DealDetailsExpandableTitleView) detailsView.findViewById(R.id.fragment_objectdetail_locationdetails_dealsetv);
    mDealsETV.setTitle(getString(R.string.fragment_locationdetail_deals));
    mDealsETV.setOnDealClickedListener(mDealOnClickListener);

    return detailsView;
  }

  @Override
  protected List<Tag> getTags() {
    return mLocation.getBuiltTags();
  }

  @Override
  protected TagsExpandableTitleView getTagsExpandableTitleView() {
    // Looks the tags view up in the details holder on every call rather than keeping it in a
    // field.
    return (TagsExpandableTitleView) getDetailsHolder().findViewById(R.id.fragment_objectdetail_locationdetails_tagsetv);
  }

  private class FollowOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Requests the inverse of the current status; the label changes only once the API call
      // reports success or failure.
      new ToggleFollowAsyncTask(!mIsFavorite).execute();
    }
  }

  /**
   * The label names the action the next tap performs: remove when favorite, add when not.
   */
  private void setIsFavorite(boolean isFavorite) {
    mIsFavorite = isFavorite;
    if (isFavorite) {
      mFavoriteButton.setText(R.string.view_removefromlist);
    } else {
      mFavoriteButton.setText(R.string.view_addtolist);
    }
  }

  /**
   * Adds or removes the favorite in a background call, then sets the displayed status from the
   * outcome.
   */
  private class ToggleFollowAsyncTask extends AsyncTask<Void> {

    private final boolean mNewFavoriteStatus;

    private ToggleFollowAsyncTask(boolean newFavoriteStatus) {
      mNewFavoriteStatus = newFavoriteStatus;
    }

    @Override
    public Void call() throws KamaException {
      if (mNewFavoriteStatus) {
        getApiHelper().addFavoriteLocation(mLocation);
      } else {
        getApiHelper().removeFavoriteLocation(mLocation);
      }
      return null;
    }

    @Override
    protected void onSuccess(Void aVoid) {
      setIsFavorite(mNewFavoriteStatus);
    }

    /**
     * The requested value was built as !mIsFavorite, so its inverse is the status shown before the
     * tap. Restoring it leaves the label unchanged.
     */
    @Override
    protected void onException(Exception e) {
      // Just toggle back the old favorite status
      setIsFavorite(!mNewFavoriteStatus);
    }
  }

  /**
   * A successful favorite lookup means the location is a favorite, and an API error with status
   * 404 means it is not. Any other API error is passed to the fragment's onException.
   */
  private class RetrieveFavoriteStatusAsyncTask extends AsyncTask<Void> {

    /**
     * Shadows the fragment's mLocation inside this task and holds the location given at
     * construction.
     */
    private final Location mLocation;

    private RetrieveFavoriteStatusAsyncTask(Location location) {
      mLocation = location;
    }

    @Override
    public Void call() throws KamaException {
        getApiHelper().executeFavoriteLocationGet(mLocation);
        return null;
    }

    @Override
    protected void onSuccess(Void aVoid) {
      setIsFavorite(true);
    }

    @Override
    protected void onException(Exception e) {
      super.onException(e);

      // Only KamaException is inspected; other exception types go to the task's base handler
      // alone.
      if (e instanceof KamaException) {
          KamaException kamaException = (KamaException) e;
          KamaError kamaError = kamaException.getKamaError();
          if (kamaError != null && kamaError.getStatusCode() == 404) {
            // Make sure the button shows as add
            setIsFavorite(false);
          } else {
            LocationDetailFragment.this.onException(e);
          }
      }
    }

  }

}
