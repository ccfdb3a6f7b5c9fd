/*
 * Lists the locations of one group, either a category or a location group, in a pager whose list
 * and map pages come from the base objects fragment. On each retrieval ApiCallUtils decides
 * whether remote data should be refreshed. If so, the updated request for the group type runs;
 * otherwise locally stored ranked locations are loaded. When refreshed results come back, the
 * refresh is recorded through ApiCallUtils.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solrorex.stan.utils.Analytics;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationHelper;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsListFragment;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;

import java.io.Serializable;
import java.util.List;

public class LocationsFragment extends AbstractObjectsFragment<Location> implements LocationHelper.OnLocationsRetrievedListener {

  public static final String EXTRA_GROUP = "com.solrorex.twente_enschede_base.group";

  private Group mGroup;

  /**
   * Remembers whether the pending request was a remote refresh, so onLocationsRetrieved knows
   * whether to record the update.
   */
  private boolean mUpdatedData;

  @Override
  public String getAnalyticsName() {
    return "Locations";
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The group must be in the arguments under EXTRA_GROUP; getTitle and retrieveObjects
    // dereference it.
    mGroup = (Group) getArguments().getSerializable(EXTRA_GROUP);

    // Analytics
    Analytics.sendEvent(getActivity(), "Event", "Overview", getGroup().getName(), null );
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public String getTitle() {
    return mGroup.getName();
  }

  @Override
  protected String getSubtitle() {
    return getString(R.string.fragment_locations_subtitle);
  }

  public Group getGroup() {
    return mGroup;
  }

  @Override
  protected void retrieveObjects() {
    mUpdatedData = ApiCallUtils.shouldUpdateLocations(getActivity(), mGroup, null);

    if(mUpdatedData) {
      // Only Category is tested; any other group is cast to LocationGroup.
      if(mGroup instanceof Category)
        LocationHelper.asyncRequestUpdatedLocationsForCategory(getActivity(), getApiHelper(), (Category) mGroup, null, null, this);
      else
        LocationHelper.asyncRequestUpdatedLocationsForLocationGroup(getActivity(), getApiHelper(), (LocationGroup) mGroup, null, null, this);
    } else {
      if (mGroup instanceof Category)
        LocationHelper.asyncRequestLocalRankedLocationsForCategory(getActivity(), (Category) mGroup, this);
      else
        LocationHelper.asyncRequestLocalRankedLocationsForLocationGroup(getActivity(), (LocationGroup) mGroup, this);
    }

  }

  @Override
  public void onLocationsRetrieved(List<Location> locations) {
    // The refresh is recorded only when a result callback arrives, and local loads leave the
    // record untouched.
    if(mUpdatedData) {
      ApiCallUtils.updatedLocations(getActivity(), mGroup, null);
    }

    // Both remote and local results end in the same base-class handling.
    onObjectsRetrieved(locations);
  }

  @Override
  protected AbstractObjectsViewPagerAdapter getViewPagerAdapter() {
    return new LocationsFragmentViewPagerAdapter(getChildFragmentManager());
  }


  private class LocationsFragmentViewPagerAdapter extends AbstractObjectsViewPagerAdapter {

    private LocationsFragmentViewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    protected AbstractObjectsListFragment<Location> getListFragment() {
      LocationsListFragment locationsListFragment = new LocationsListFragment();
      Bundle args = new Bundle();
      // The list page gets the group under the key "group" and the map page under a
      // package-qualified key; each fragment reads its own key.
      args.putSerializable("group", (Serializable) mGroup);
      locationsListFragment.setArguments(args);
      return locationsListFragment;
    }

    @Override
    protected AbstractMapFragment<Location> getMapFragment() {
      LocationsMapFragment locationsMapFragment = new LocationsMapFragment();
      Bundle args = new Bundle();
      args.putSerializable("com.solrorex.twente_enschede_base.Group", (Serializable) mGroup);
      locationsMapFragment.setArguments(args);
      return locationsMapFragment;
    }

  }

}
