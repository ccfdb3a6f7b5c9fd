/*
 * Final tour step: shows the email entry layout and exposes its current text to TourActivity,
 * which checks and submits it.
 */
package com.solrorex.twente_enschede_base.ui.fragments.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;

public class TourEndFragment extends BaseFragment {

    public TourEndFragment() {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_end, container, false);
    }

    /**
     * Needs the fragment's view to exist, since it reads through getView; returns the text as
     * typed, possibly empty and untrimmed.
     */
    public String getEmailAddress() {
        return ((TextView) getView().findViewById(R.id.fragment_tour_end_emailet)).getText().toString();
    }

}
