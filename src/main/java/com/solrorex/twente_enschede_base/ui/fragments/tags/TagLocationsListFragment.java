/*
 * Shows a searchable list of the locations for one tag. requestObjects fetches the tag's locations
 * from the API using the search query. Each result becomes a SmallListItemView that shows the
 * image, the name, the address, a line listing the location's tags and an optional review score. A
 * later pass through requestObjectsTags fetches the tags for the loaded locations, and both
 * callbacks replace the shown items through setObjects. Clicks go to the host activity, and the
 * tag is set by setTag and kept in the instance state.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tags;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationTagHelper;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractObjectsListFragment;
import com.solrorex.twente_enschede_base.ui.widget.SmallListItemView;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

public class TagLocationsListFragment extends AbstractObjectsListFragment<Location> 
				implements LocationHelper.OnLocationsRetrievedListener, LocationTagHelper.OnTagsForLocationsReceived {


    /**
     * Bundle key for saving and restoring the tag across recreation.
     */
    private static final String TAG = "tag";
    private Tag mTag;
	private IViewLocationOnClickListener mViewLocationOnClickListener;

    @Override
    public String getAnalyticsName() {
        return "Tag Locations";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the tag only when the fragment is recreated; on first creation it must already
        // have been set through setTag.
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement IViewLocationOnClickListener, or this cast throws
		// ClassCastException.
		mViewLocationOnClickListener = (IViewLocationOnClickListener) activity;
	}
	
	public void setTag(Tag tag) {
		mTag = tag;
	}
	
	@Override
	public String getTitle() {
		return mTag.getText();
	}

    @Override
    protected String getSubtitle() {
        return getString(R.string.fragment_locations_subtitle);
    }

    @Override
	protected String getNoItemsAvailableString() {
		return getString(R.string.fragment_locationslist_noitems);
	}

	@Override
	protected boolean showRefineButton() {
		return false;
	}

    @Override
    protected boolean showSearchField() {
        return true;
    }

    @Override
	protected AsyncTask<?> requestObjects(String query, List<Tag> refineTags) {
		// refineTags is ignored, which fits showRefineButton returning false; only the tag and the
		// search query shape the request, and the results arrive in onLocationsRetrieved.
		return LocationHelper.asyncRequestUpdatedLocationsForTag(getActivity(), getApiHelper(), mTag, query, null, this);
	}
	
	@Override
	public void onLocationsRetrieved(List<Location> locations) {
		setObjects(locations);
	}

	@Override
	protected View getSmallItem(Location location) {
		SmallListItemView vLocation = new SmallListItemView(getActivity());
		vLocation.setImageUrl(location.getImgUrl(), false);	
		vLocation.setTitle(location.getName());
		vLocation.setSubtitle(getLocationSubtitle(location));
		vLocation.setSubSubtitle(getLocationSubSubtitle(location));
		
		String score = getReviewScore(location); 
		
		// getReviewScore turns a score of zero into an empty string, so a location without a score
		// hides the score badge instead of showing 0.
		if (!StringUtils.isEmptyOrNull(score)) {
			vLocation.setScore(score);
		}
		else {
			vLocation.hideScore();
		}
		
		return vLocation;
	}

	private String getLocationSubtitle(Location location) {
		String subtitle = "";
	
		subtitle += location.getSimpleAddress();
		
		return subtitle;
	}
	
	private CharSequence getLocationSubSubtitle(Location location) {
		String subSubtitle = "";
		// Joins the tag texts with commas, so tags A, B and C give "A, B, C". The result is placed
		// into a string resource and parsed as HTML, which lets the resource style the line.
		List<Tag> tags = location.getBuiltTags();
		
		if (tags != null) {
			Iterator<Tag> iter = tags.iterator();
			if (iter.hasNext()) {
				subSubtitle += iter.next().getText();
			}
			
			while (iter.hasNext()) {
				subSubtitle += ", " + iter.next().getText();
			}
		
			// With a null or empty tag list, this returns the plain empty string, so the
			// resource's surrounding text is not shown.
			if (!StringUtils.isEmptyOrNull(subSubtitle)) {
				subSubtitle = getString(R.string.fragment_locationslist_tags, subSubtitle);
                return Html.fromHtml(subSubtitle);
			}
		}
		
		return subSubtitle;
	}

	/**
	 * Returns the string representation of the review score.
	 */
	private String getReviewScore(Location location) {
		// A score of zero counts as no score and gives an empty string; any other value is
		// converted with String.valueOf.
		return (location.getReviewScore() == 0) ? "" : String.valueOf(location.getReviewScore());
	}

	@Override
	protected void onObjectClicked(Location object) {
		mViewLocationOnClickListener.onViewLocationClicked(object);		
	}
    
	@Override
	protected AsyncTask<?> requestObjectsTags(List<Location> objects) {
		// Runs once the objects have loaded, to fetch their tags; the callback replaces the list
		// with the returned locations so that their tag lines can be shown.
		return LocationTagHelper.asyncRequestTagsForLocations(
				getActivity(), getApiHelper(), objects, this);
	}

	@Override
	public void onTagsForLocationsReceived(List<Location> locations) {
		setObjects(locations);
	}
}
