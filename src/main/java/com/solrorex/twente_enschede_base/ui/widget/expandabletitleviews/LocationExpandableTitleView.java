/*
 * Shows a place's name, address, phone number and website in an expandable section and turns each
 * row into an action. createContentView looks up the row holders once. setLocation then fills the
 * texts, attaches click handlers and finally calls hideOrShowViews to hide empty rows, so
 * setLocation needs the content view to exist first. Phone, website and address taps start system
 * intents directly. Taps on the name row and the map row are passed, with the current location, to
 * the listeners set through the two setters. A null location hides the whole view.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnMapOnClickListener;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.StringUtils;

public class LocationExpandableTitleView extends AbstractExpandableTitleView {

    private View mLocationHolder;
    private View mAddressHolder;
    private View mViewOnMapHolder;
    private View mPhoneHolder;

    private Location mLocation;

    private IViewLocationOnClickListener mViewLocationOnClickListener;
    private IViewLocationOnMapOnClickListener mViewLocationOnMapOnClickListener;

    public LocationExpandableTitleView(Context context) {
        super(context);
    }

    public LocationExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // The layout is inflated without a parent. The four holders kept here are what setLocation
        // and hideOrShowViews use later.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_expandabletitlecontent_contact, null);
        mLocationHolder = v.findViewById(R.id.view_expandabletitlecontent_contact_locationholder);
        mAddressHolder = v.findViewById(R.id.view_expandabletitlecontent_contact_addressholder);
        mViewOnMapHolder = v.findViewById(R.id.view_expandabletitlecontent_contact_viewonmap);
        mPhoneHolder = v.findViewById(R.id.view_expandabletitlecontent_contact_phoneholder);
        return v;
    }

    public void setLocation(Location location) {
        // Visibility is set again in hideOrShowViews. A null location skips all the filling below
        // and just hides the view.
        setVisibility(location == null ? GONE : VISIBLE);

        this.mLocation = location;
        if (location != null) {
            TextView locationTV = (TextView) getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_location_titleiv);
            locationTV.setText(location.getName());

            UIETextView addressTV = (UIETextView) getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_addresstv);
            addressTV.setText(location.getFullAddress());

            // The handler receives the phone string now, so only a later setLocation can change
            // the number that is dialled.
            mPhoneHolder.setOnClickListener(new PhoneOnClickListener(getContext(), location.getPhone()));

            UIETextView phoneTV = (UIETextView) mPhoneHolder.findViewById(R.id.view_expandabletitlecontent_contact_phonetv);
            phoneTV.setText(location.getPhone());

            View urlHolder = getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_url);
            // A website that is null or only whitespace hides the row. For example, "  " trims to
            // an empty string and takes the else branch.
            if (location.getWebsite() != null && !location.getWebsite().trim().equals("")) {
                urlHolder.setVisibility(VISIBLE);
                TextView urlTV = (TextView) urlHolder.findViewById(R.id.view_expandabletitlecontent_contact_url_titletv);
                urlTV.setText(location.getWebsite());

                urlHolder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parsing and starting the intent both sit inside the try. When starting
                        // the intent throws, for example because no app can open the value, the
                        // exception is only logged and the tap does nothing.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(location.getWebsite()));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                urlHolder.setVisibility(GONE);
            }

            // An id of 0 leaves the name row without a click handler from this call.
            if (location.getId() != 0) {
                mLocationHolder.setOnClickListener(new LocationOnClickListener());
            }

            // A latitude of exactly 0 counts as having no coordinates, so neither the address row
            // nor the map row gets a click handler here. Longitude is not checked.
            if (location.getLatitude() != 0) {
                mAddressHolder.setOnClickListener(new AddressOnClickListener(getContext(), mLocation));
                mViewOnMapHolder.setOnClickListener(new ViewLocationOnMapClickListener());
            }
        }

        // Runs after mLocation is assigned, because it decides row and divider visibility from
        // mLocation.
        hideOrShowViews();
    }

    public void setViewLocationOnClicklistener(IViewLocationOnClickListener listener) {
        this.mViewLocationOnClickListener = listener;
    }

    public void setViewOnMapOnClickListener(IViewLocationOnMapOnClickListener listener) {
        this.mViewLocationOnMapOnClickListener = listener;
    }

    /**
     * Hides empty rows and their dividers, and shows again those an earlier location hid. The phone
     * divider goes when either the phone or the address is empty. The address divider goes only
     * when the address is empty.
     */
    private void hideOrShowViews() {
        if (mLocation == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mPhoneHolder.setVisibility(VISIBLE);
            mAddressHolder.setVisibility(VISIBLE);
            getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_phonedivider).setVisibility(VISIBLE);
            getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_addressdivider).setVisibility(VISIBLE);

            if (StringUtils.isEmptyOrNull(mLocation.getPhone())) {
                mPhoneHolder.setVisibility(GONE);
            }

            if (StringUtils.isEmptyOrNull(mLocation.getFullAddress())) {
                mAddressHolder.setVisibility(GONE);
            }

            if (StringUtils.isEmptyOrNull(mLocation.getPhone()) || StringUtils.isEmptyOrNull(mLocation.getFullAddress())) {
                getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_phonedivider).setVisibility(GONE);
            }

            if (StringUtils.isEmptyOrNull(mLocation.getFullAddress())) {
                getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_addressdivider).setVisibility(GONE);
            }
        }
    }

    /**
     * Hides the name row and its divider. Neither setLocation nor hideOrShowViews shows them
     * again, so this lasts for the life of the view.
     */
    public void hideLocationContent() {
        mLocationHolder.setVisibility(GONE);
        getContentHolder().findViewById(R.id.view_expandabletitlecontent_contact_locationdivider).setVisibility(GONE);
    }

    /**
     * ACTION_DIAL opens the dialler with the number filled in, without placing the call.
     */
    private static class PhoneOnClickListener implements OnClickListener {

        private Context mContext;
        private String mPhone;

        public PhoneOnClickListener(Context context, String phone) {
            this.mContext = context;
            this.mPhone = phone;
        }

        @Override
        public void onClick(View v) {
            String url = "tel:" + mPhone;
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse(url));
            mContext.startActivity(i);
        }
    }

    /**
     * Opens a maps URL with the stored location's coordinates as the destination. The location
     * object is the one captured when setLocation ran.
     */
    private static class AddressOnClickListener implements OnClickListener {
        private Context mContext;
        private Location mLocation;

        public AddressOnClickListener(Context context, Location location) {
            this.mContext = context;
            this.mLocation = location;
        }

        @Override
        public void onClick(View v) {
            // The coordinates are joined by a comma using Java's default double formatting. For
            // example, latitude 52.2 and longitude 6.9 give daddr=52.2,6.9.
            String uri = "http://maps.google.com/maps?daddr=" + mLocation.getLatitude() + "," + mLocation.getLongitude();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            mContext.startActivity(i);
        }
    }

    /**
     * This class is inner, not static, so it reads mLocation and the listener field at click time.
     * A listener set after setLocation still receives taps, and with no listener set the tap does
     * nothing.
     */
    private class LocationOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mViewLocationOnClickListener != null) {
                mViewLocationOnClickListener.onViewLocationClicked(mLocation);
            }
        }
    }

    /**
     * Works like LocationOnClickListener but reports to the map listener. It is attached only when
     * the location has a non-zero latitude.
     */
    private class ViewLocationOnMapClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mViewLocationOnMapOnClickListener != null) {
                mViewLocationOnMapOnClickListener.onViewLocationOnMapClicked(mLocation);
            }
        }
    }
}
