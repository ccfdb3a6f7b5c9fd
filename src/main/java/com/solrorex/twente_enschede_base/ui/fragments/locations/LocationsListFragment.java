/*
 * Shows the locations of one group, either a Category or a LocationGroup, as a searchable and
 * refinable list, and opens a location through the hosting activity when a row is tapped. The
 * group is read from the fragment arguments in onActivityCreated. requestObjects,
 * retrieveTagGroups and requestObjectsTags each branch on whether that group is a Category to pick
 * the matching helper call, and pass this fragment as the listener. The helper results come back
 * through the callbacks; locations and tag results go to setObjects. The updated tag-group request
 * is made only when ApiCallUtils reports that a refresh is due, and the mUpdatedTagGroups flag
 * carries that decision to onTagGroupsRetrieved so the refresh can be recorded there.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationTagHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagGroupHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsListFragment;
import com.solrorex.twente_enschede_base.ui.widget.SmallListItemView;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

public class LocationsListFragment
        extends AbstractObjectsListFragment<Location>
        implements LocationHelper.OnLocationsRetrievedListener, LocationTagHelper.OnTagsForLocationsReceived {

    /**
     * Argument key for the Serializable Group; the group must be a Category or a LocationGroup,
     * because every non-Category group is cast to LocationGroup.
     */
    public static final String EXTRA_GROUP = "group";

    private Group mGroup;

    /**
     * True from the start of an updated tag-group request until onTagGroupsRetrieved records that
     * refresh.
     */
    private boolean mUpdatedTagGroups;

    /**
     * The hosting activity, which receives the location when a row is clicked.
     */
    private IViewLocationOnClickListener mViewLocationOnClickListener;

    public LocationsListFragment() {
        // Requires empty constructor
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mGroup is set only here, so getTitle would throw NullPointerException if it were called
        // before this runs.
        mGroup = (Group) getArguments().getSerializable(EXTRA_GROUP);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement IViewLocationOnClickListener, or this cast throws
        // ClassCastException.
        mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;
    }

    @Override
    public String getTitle() {
        return mGroup.getName();
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.fragment_locations_subtitle);
    }

    @Override
    protected boolean showSearchField() {
        return true;
    }

    @Override
    protected boolean showRefineButton() {
        return true;
    }

    @Override
    protected AsyncTask<?> requestObjects(String query, List<Tag> tags) {
        // Any group that is not a Category takes the LocationGroup branch, so another Group
        // subtype would fail its cast here; results arrive in onLocationsRetrieved.
        return mGroup instanceof Category ?
                LocationHelper.asyncRequestUpdatedLocationsForCategory(getActivity(), getApiHelper(), (Category) mGroup, query, null, tags, this)
                : LocationHelper.asyncRequestUpdatedLocationsForLocationGroup(getActivity(), getApiHelper(), (LocationGroup) mGroup, query, null, tags, this);
    }

    @Override
    protected void retrieveTagGroups() {
        if (mGroup instanceof Category) {

            if (ApiCallUtils.shouldUpdateTagGroupsForCategory(getActivity(), (Category) mGroup)) {
                // The flag is set before the request starts. The refresh is recorded in
                // onTagGroupsRetrieved, once the tag groups themselves come back.
                mUpdatedTagGroups = true;
                TagGroupHelper.asyncRequestUpdatedTagGroupsForCategory(getActivity(), getApiHelper(), (Category) mGroup, this);
            } else {
                TagGroupHelper.asyncRequestTagGroupsForCategory(getActivity(), (Category) mGroup, this);
            }

        } else {

            // Same pattern as the Category branch, using the location-group check and request.
            if (ApiCallUtils.shouldUpdateTagGroupsForLocationGroup(getActivity(), (LocationGroup) mGroup)) {
                mUpdatedTagGroups = true;
                TagGroupHelper.asyncRequestUpdatedTagGroupsForLocationGroup(getActivity(), getApiHelper(), (LocationGroup) mGroup, this);
            } else {
                TagGroupHelper.asyncRequestTagGroupsForLocationGroup(getActivity(), (LocationGroup) mGroup, this);
            }
        }
    }

    @Override
    public void onTagGroupsRetrieved(List<TagGroup> tagGroups) {
        // The base class handles the tag groups first; the refresh is recorded only after that.
        super.onTagGroupsRetrieved(tagGroups);

        // Record the tag group update once the tag groups have arrived
        if (mUpdatedTagGroups) {
            if (mGroup instanceof Category) {
                ApiCallUtils.updatedTagGroupsForCategory(getActivity(), (Category) mGroup);
            } else {
                ApiCallUtils.updatedTagGroupsForLocationGroup(getActivity(), (LocationGroup) mGroup);
            }
            // Clearing the flag means only the refresh that was asked for records it.
            mUpdatedTagGroups = false;
        }
    }

    @Override
    public void onLocationsRetrieved(List<Location> locations) {
        // Replaces the shown list with the retrieved locations.
        setObjects(locations);
    }

    @Override
    protected View getSmallItem(Location loc) {
        SmallListItemView view = new SmallListItemView(getActivity());
        view.setImageUrl(loc.getImgUrl(), false);
        view.setTitle(loc.getName());
        view.setSubtitle(getLocationSubtitle(loc));
        view.setSubSubtitle(getLocationSubSubtitle(loc));
        // An empty string means no score, so a score of 0.0 hides the score view, and a score of
        // 7.5 shows "7.5".
        String reviewScore = getReviewScore(loc);
        if (!StringUtils.isEmptyOrNull(reviewScore)) {
            view.setScore(reviewScore);
        } else {
            view.hideScore();
        }

        return view;
    }

    /**
     * The subtitle is the location's simple address.
     */
    private String getLocationSubtitle(Location loc) {
        String result = "";
        result += loc.getSimpleAddress();
        return result;
    }

    /**
     * Joins the tag texts with ", ", so the tags "Bar" and "Terrace" give "Bar, Terrace". That
     * text is put into the tags string resource and parsed as HTML; a null tag list or an empty
     * joined text returns the plain empty string.
     */
    private CharSequence getLocationSubSubtitle(Location loc) {
        String result = "";
        List<Tag> tags = loc.getBuiltTags();
        if (tags != null) {
            Iterator<Tag> iter = tags.iterator();
            // The first tag is added without a separator so that the joined text has no leading
            // comma.
            if (iter.hasNext()) {
                result += iter.next().getText();
            }

            while (iter.hasNext()) {
                result += ", " + iter.next().getText();
            }

            if (!StringUtils.isEmptyOrNull(result)) {
                return Html.fromHtml(getString(R.string.fragment_locationslist_tags, result));
            }
        }
        return result;
    }

    @Override
    protected String getNoItemsAvailableString() {
        return getString(R.string.fragment_locationslist_noitems);
    }

    private String getReviewScore(Location loc) {
        // A review score of exactly 0.0 is treated as no score; any other value is shown as
        // String.valueOf gives it.
        return loc.getReviewScore() == 0.0 ? "" : String.valueOf(loc.getReviewScore());
    }

    @Override
    protected void onObjectClicked(final Location obj) {
        // Opening the location is left to the hosting activity.
        mViewLocationOnClickListener.onViewLocationClicked(obj);
    }

    @Override
    protected AsyncTask<?> requestObjectsTags(List<Location> objects) {
        // The tagged locations come back in onTagsForLocationsReceived, which replaces the list
        // through setObjects.
        return LocationTagHelper.asyncRequestTagsForLocations(getActivity(), getApiHelper(), objects, this);
    }

    @Override
    public void onTagsForLocationsReceived(List<Location> locations) {
        setObjects(locations);
    }
}
