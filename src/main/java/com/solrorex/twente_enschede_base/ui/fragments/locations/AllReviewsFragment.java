/*
 * Shows every review passed in the fragment arguments for one location in a fading-in list with an
 * image footer. A tapped review is reported to the host activity together with that location. The
 * location and reviews are read from the arguments in onActivityCreated, after the view exists,
 * and the list is filled once from them.
 */
package com.solrorex.twente_enschede_base.ui.fragments.locations;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.solrorex.stan.utils.ArrayAdapter;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.interfaces.IViewReviewOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.widget.ReviewRow;

import java.util.List;

public class AllReviewsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String ARGUMENT_LOCATION = "location";
    public static final String ARGUMENT_REVIEWS = "reviews";

    private ListView mListView;
    private List<Review> mReviews;
    private Location mLocation;
    private IViewReviewOnClickListener mViewReviewOnClickListener;

    @Override
    public String getAnalyticsName() {
        return "All Reviews";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IViewReviewOnClickListener, or this cast throws
        // ClassCastException.
        mViewReviewOnClickListener = (IViewReviewOnClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allreviews, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The caller must supply both arguments; setupReviews and onItemClick use the reviews list
        // without a null check.
        mLocation = (Location) getArguments().getSerializable(ARGUMENT_LOCATION);
        mReviews = (List<Review>) getArguments().getSerializable(ARGUMENT_REVIEWS);

        mListView = (ListView) getView().findViewById(R.id.fragment_allreviews_listview);
        mListView.setOnItemClickListener(this);

        setupHeader();
        setupFooter();
        setupReviews();
    }

    private void setupHeader() {
    }

    private void setupFooter() {
        ImageView footer = new ImageView(getActivity());
        footer.setImageResource(R.drawable.img_footer);
        // The footer is a list row, so a tap on it arrives with a position equal to the review
        // count.
        mListView.addFooterView(footer);
    }

    private class ReviewsListAdapter extends ArrayAdapter<Review> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the background and padding set when they were first built; only
            // the review fields are rewritten below.
            ReviewRow row = (ReviewRow) convertView;

            if (row == null) {
                row = new ReviewRow(getActivity());
                row.setBackgroundResource(R.drawable.bg_selector_white);
                int padding = getResources().getDimensionPixelSize(R.dimen.spacing_extrasmall);
                row.setPadding(padding, padding, padding, padding);
            }

            Review item = getItem(position);
            row.setScore(item.getGrade());
            row.setDescription(item.getContent());
            row.setDateString(item.getDateString());
            // The shown name falls back from the member's private display name to the source name,
            // and then to the generic unknown string.
            if (item.getMember() != null) {
                row.setName(item.getMember().getPrivateDisplayName());
            } else if (item.getSource() != null) {
                row.setName(item.getSource().getName());
            } else {
                row.setName(getResources().getString(R.string.unknown));
            }

            return row;
        }
    }

    private void setupReviews() {
        ReviewsListAdapter reviewsListAdapter = new ReviewsListAdapter();
        reviewsListAdapter.addAll(mReviews);

        // The animation adapter wraps the review adapter and is given the list view so it can fade
        // rows in as they appear.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(reviewsListAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_allreviews_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list has no header, so list positions are the review indices
        if (position >= 0 && position < mReviews.size()) {
            Review review = mReviews.get(position);
            mViewReviewOnClickListener.onViewReviewClicked(mLocation, review);
        }
    }
}
