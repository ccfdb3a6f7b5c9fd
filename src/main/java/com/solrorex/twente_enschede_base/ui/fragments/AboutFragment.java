/*
 * Shows an about screen inflated from a layout. After the activity is created, it fills one text
 * view with the installed package's version name and another with HTML-formatted developer text
 * from a string resource. Title, subtitle and analytics name are fixed values handed to the base
 * fragment.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

public class AboutFragment extends BaseFragment {


    @Override
    public String getAnalyticsName() {
        return "About";
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.about);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Looks up this app's own package with no flags. The version view is only filled when
            // the lookup succeeds; otherwise it keeps its layout text and the exception is logged.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            ((UIETextView)getView().findViewById(R.id.fragment_about_app_version_contenttv)).setText(pInfo.versionName);
        } catch(PackageManager.NameNotFoundException e) {
            Logger.log(getActivity(), e);
        }

        ((UIETextView)getView().findViewById(R.id.fragment_about_developer_contenttv)).setText(Html.fromHtml(getString(R.string.fragment_about_developer_content)));
    }
}
