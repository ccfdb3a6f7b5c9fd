/*
 * Lists the locations of a group, or dashboard locations when there is no group, on top of the
 * generic object-groups fragment, and forwards taps on a location or a group to the host activity.
 * The base class asks requestObjects for a background task. This fragment chooses between a remote
 * update and locally ranked locations and remembers that choice in mUpdatedData. When results come
 * back through onLocationsRetrieved, it records the update before handing the list to
 * onObjectsRetrieved. The inner adapter renders each location with its category and its distance
 * from the device's last known network position.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewGroupOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectGroupsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.ObjectCategoriesHorizontalListAdapter;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class LocationCategoriesFragment extends AbstractObjectGroupsFragment<Location> implements LocationHelper.OnLocationsRetrievedListener {

    /**
     * Set by requestObjects for a non-null group and read in onLocationsRetrieved to decide
     * whether to record that locations were updated.
     */
    private boolean mUpdatedData;
    private IViewGroupOnClickListener mCategoryOnClickListener;
    private IViewLocationOnClickListener mLocationOnClickListener;

    @Override
    public String getAnalyticsName() {
        return "Location categories";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host activity implements both listeners.
        mCategoryOnClickListener = (IViewGroupOnClickListener) activity;
        mLocationOnClickListener = (IViewLocationOnClickListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logs a list event named after the group, or an overview event when there is no group.
        if (getGroup() != null) {
            Analytics.sendEvent(getActivity(), "Location", "List", getGroup().getName(), null);
        } else {
            Analytics.sendEvent(getActivity(), "Location", "Overview", null, null);
        }
    }

    @Override
    public String getTitle() {
        // At top level the fixed title is shown with no subtitle; inside a parent group the
        // parent's name becomes the title and the fixed title moves to the subtitle.
        return getParentGroup() == null ? getString(R.string.fragment_locationcategories_title) : getParentGroup().getName();
    }

    @Override
    protected String getSubtitle() {
        return getParentGroup() == null ? null : getString(R.string.fragment_locationcategories_title);
    }

    @Override
    protected ObjectCategoriesHorizontalListAdapter<Location> getObjectsListAdapter() {
        return new LocationsListAdapter(getActivity());
    }

    @Override
    protected AsyncTask<?> requestObjects(Group group, Long limit) {
        AsyncTask<?> asyncTask;

        if (group != null) {
            // ApiCallUtils decides from the group whether the stored locations should be refreshed
            // from the API.
            mUpdatedData = ApiCallUtils.shouldUpdateLocations(getActivity(), group, null);
            if (mUpdatedData) {
                // Any group that is not a Category is cast to LocationGroup, so only those two
                // group kinds may reach this point.
                asyncTask = group instanceof Category ? LocationHelper.asyncRequestUpdatedLocationsForCategory(getActivity(), getApiHelper(), (Category) group, limit, null, this) :
                        LocationHelper.asyncRequestUpdatedLocationsForLocationGroup(getActivity(), getApiHelper(), (LocationGroup) group, limit, null, this);
            } else {
                asyncTask = group instanceof Category ? LocationHelper.asyncRequestLocalRankedLocationsForCategory(getActivity(), (Category) group, this) :
                        LocationHelper.asyncRequestLocalRankedLocationsForLocationGroup(getActivity(), (LocationGroup) group, this);
            }
        } else {
            // Without a group, the dashboard request gets only the activity and this listener,
            // with no API helper.
            asyncTask = LocationHelper.asyncRequestLocalDashboardLocations(getActivity(), this);
        }

        return asyncTask;
    }

    @Override
    public void onLocationsRetrieved(List<Location> locations) {
        if (mUpdatedData) {
            // The update is recorded only after a remote refresh, and it is recorded for the
            // fragment's current group.
            ApiCallUtils.updatedLocations(getActivity(), getGroup(), null);
        }

        onObjectsRetrieved(locations);
    }

    @Override
    protected void onObjectClicked(Location location) {
        mLocationOnClickListener.onViewLocationClicked(location);
    }

    @Override
    protected void onGroupClicked(Group group) {
        mCategoryOnClickListener.onViewGroupClicked(group);
    }

    private class LocationsListAdapter extends ObjectCategoriesHorizontalListAdapter<Location> {

        /**
         * A single instance is reused for every distance lookup, and its coordinates are
         * overwritten on each call.
         */
        private android.location.Location mTargetLocation = new android.location.Location("");
        private int mTitleTextColor;
        private int mSubtitleTextColor;
        private android.location.Location mLastKnownLocation;

        public LocationsListAdapter(Context context) {
            super(context);
            mTitleTextColor = 0;
            mSubtitleTextColor = 0;

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Read once when the adapter is built, so distances reflect the position known at that
            // moment; it may be null, and then no distance is shown.
            mLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        @Override
        protected String getPictureUrl(Location object) {
            return object.getImgUrl();
        }

        @Override
        protected String getTitle(int position) {
            return getItem(position).getName();
        }

        @Override
        protected int getTitleTextColor(int position) {
            // Zero marks a color not yet loaded; the resource is read on first use and then
            // cached.
            if (mTitleTextColor == 0) {
                mTitleTextColor = getContext().getResources().getColor(R.color.white);
            }
            return mTitleTextColor;
        }

        @Override
        protected String getSubtitle(int position) {
            String distance = getDistanceTo(getItem(position));
            // An empty distance gives an empty subtitle instead of the formatted template.
            return !StringUtils.isEmptyOrNull(distance) ? getContext().getString(R.string.fragment_locationcategories_item_subtitle, distance) : "";
        }

        private String getDistanceTo(Location location) {
            mTargetLocation.setLatitude(location.getLatitude());
            mTargetLocation.setLongitude(location.getLongitude());

            // distanceTo returns meters as a float, so dividing by 1000 gives kilometers: 1534
            // meters becomes 1.534 and prints as "1.53". Locale.US keeps the decimal separator a
            // dot whatever the device locale.
            return mLastKnownLocation != null ? String.format(Locale.US, "%.2f", mLastKnownLocation.distanceTo(mTargetLocation) / 1000) : "";
        }

        @Override
        protected int getSubtitleTextColor(int position) {
            if (mSubtitleTextColor == 0) {
                mSubtitleTextColor = getContext().getResources().getColor(R.color.text_light);
            }
            return mSubtitleTextColor;
        }

        @Override
        protected String getTopDetail(int position) {
            // A location without a category shows an empty top detail.
            return getItem(position).getCategory() != null ? getItem(position).getCategory().getName() : "";
        }

        @Override
        protected int getTopDetailDrawable(int position) {
            // Falls back to the default small white drawable when the location has no category.
            return getItem(position).getCategory() != null ? getItem(position).getCategory().getGroupDrawable(getContext(), ResourceUtils.Size.SMALL, ResourceUtils.Color.WHITE) :
                    ResourceUtils.getDefaultDrawableResourceId(ResourceUtils.Size.SMALL, ResourceUtils.Color.WHITE, false);
        }

        @Override
        protected String getBottomDetail(int position) {
            // No bottom detail is shown: the text is null and the drawable id is zero.
            return null;
        }

        @Override
        protected int getBottomDetailDrawable(int position) {
            return 0;
        }
    }
}
