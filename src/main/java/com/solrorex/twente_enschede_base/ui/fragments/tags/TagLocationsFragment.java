/*
 * Holds the locations for one tag and shows them through a view pager with a list page and a map
 * page. retrieveObjects decides whether the tag's locations need a fresh API fetch or can be read
 * locally. onLocationsRetrieved records a completed fetch and then passes the list to
 * onObjectsRetrieved. The tag arrives through setTag, is saved in the instance state so it
 * survives recreation, and is handed to each child page as that page is created.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationHelper;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsListFragment;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;

import java.util.List;

public class TagLocationsFragment extends AbstractObjectsFragment<Location> implements LocationHelper.OnLocationsRetrievedListener {
    /**
     * Bundle key under which the tag is saved and restored.
     */
    private static final String TAG = "tag";

    private Tag mTag;
    /**
     * Remembers which source retrieveObjects chose, so that onLocationsRetrieved marks the tag as
     * refreshed only after an API fetch.
     */
    private boolean mUpdatedData;

    @Override
    public String getAnalyticsName() {
        return "Locations";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the tag comes from setTag instead; only a recreated fragment restores
        // it here.
        if (savedInstanceState != null) {
            mTag = (Tag) savedInstanceState.getSerializable(TAG);
        }
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putSerializable(TAG, mTag);
	}
	
	@Override
	public String getTitle() {
		return mTag.getText();
	}

    @Override
    protected String getSubtitle() {
        return getString(R.string.fragment_locations_subtitle);
    }

    public void setTag(Tag tag) {
		mTag = tag;
	}
	
	public Tag getTagObj() {
		return mTag;
	}

    @Override
    protected void retrieveObjects() {
        // Asks whether this tag's locations are due for a refresh: true selects the API request,
        // false the local query.
        mUpdatedData = ApiCallUtils.shouldUpdateLocations(getActivity(), mTag);

        if (mUpdatedData) {
            LocationHelper.asyncRequestUpdatedLocationsForTag(getActivity(), getApiHelper(), mTag, null, this);
        } else {
            LocationHelper.asyncRequestLocalLocationsForTag(getActivity(), mTag, this);
        }
    }
	
	@Override
	public void onLocationsRetrieved(List<Location> locations) {
        if (mUpdatedData) {
            // The refresh is recorded only once results arrive, so a fetch that never calls back
            // leaves the tag due for another update.
            ApiCallUtils.updatedLocations(getActivity(), mTag);
        }

		onObjectsRetrieved(locations);
	}

	@Override
	protected AbstractObjectsViewPagerAdapter getViewPagerAdapter() {
		return new TagLocationsFragmentViewPagerAdapter(getChildFragmentManager());
	}

	private class TagLocationsFragmentViewPagerAdapter extends AbstractObjectsViewPagerAdapter {

		public TagLocationsFragmentViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		protected AbstractObjectsListFragment<Location> getListFragment() {
			// Each page receives the tag through its setter rather than through arguments; the
			// list page then keeps it in its own saved state.
			TagLocationsListFragment locationsListFragment = new TagLocationsListFragment();
			locationsListFragment.setTag(mTag);
			return locationsListFragment;
		}

		@Override
		protected AbstractMapFragment<Location> getMapFragment() {
			TagLocationsMapFragment locationsMapFragment = new TagLocationsMapFragment();
			locationsMapFragment.setTag(mTag);
			return locationsMapFragment;
		}
		
	}
}
