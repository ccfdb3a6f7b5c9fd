/*
 * Turns a subclass-supplied list of objects into Google Map markers and draws the selected one as
 * a wider composite icon. setObjects stores the list and starts RetrieveMapObjectsAsyncTask when
 * an activity is present; otherwise onAttach starts it later. The task's call runs
 * convertToMapObjects, and onSuccess stores the result, clears the map and redraws every marker.
 * The marker click listener installed by setupMap shares mMarkerIds and mSelectedMapObjectId with
 * showMapObjects. A first tap on a marker selects it and redraws; a second tap on the already
 * selected marker calls onMarkerDoubleClicked.
 */
package com.solrorex.twente_enschede_base.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.stan.utils.PixelUtils;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.utils.FontHelper;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractMapFragment<T> extends SupportMapFragment {

    /**
     * Last list given to setObjects, kept so onAttach can start the conversion if setObjects came
     * first.
     */
    private List<T> mObjects;
    /**
     * Converted list, null until the first task succeeds; showMapObjects iterates it on every
     * redraw.
     */
    private List<MapObject> mMapObjects;
    /**
     * Defaults to 0, so a MapObject with id 0 is drawn as selected before any tap.
     */
    private int mSelectedMapObjectId;
    /**
     * Holds one entry per marker added in showMapObjects; it is cleared together with the map in
     * deleteMapObjects, so it only ever describes the markers currently shown.
     */
    private HashMap<Marker, Integer> mMarkerIds = new HashMap<>();

    /**
     * Cached in onCreateView, so it is set before onStart calls setupMap.
     */
    private GoogleMap mMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.sendScreen(getActivity(), getAnalyticsName());
    }

    public abstract String getAnalyticsName();

    /**
     * Final, so every subclass gets the cached map and the transparent SurfaceView backgrounds.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Let the supermethod inflate the view
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // Initialize and cache the map:
        mMap = getMap();

        //Transparent background
        setMapTransparent(root);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Check if we have something to show (setObject might've been called before this activity was attached)
        if (mObjects != null) {
            // The task keeps its own reference to the list, so this run converts whatever
            // setObjects stored last.
            new RetrieveMapObjectsAsyncTask(mObjects).execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setup map
        setupMap();
    }

    private void setupMap() {
        if (mMap != null) {

            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setMyLocationEnabled(true);

            // Setup the OnMarkerClick listener
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    //Get the map object id for this marker
                    int id = mMarkerIds.get(marker);

                    // Example: with 5 selected, a tap on the marker of id 3 selects 3 and redraws,
                    // so 3 gets the composite icon; a further tap on it calls
                    // onMarkerDoubleClicked(3).
                    if (mSelectedMapObjectId != id) {

                        //This place is not yet selected, so select it
                        setActiveMapObjectId(id);

                        //Redraw all map items
                        deleteMapObjects();
                        showMapObjects();

                    } else {
                        //This place was already selected, so a second tap should call the onMarkerDoubleClicked
                        onMarkerDoubleClicked(mSelectedMapObjectId);
                    }

                    // Returning true consumes the click, so the map skips its default
                    // move-camera-and-show-info-window behaviour.
                    return true;
                }
            });

            moveToInitialPosition();
        }
    }

    private void moveToInitialPosition() {
        // Move the camera instantly to the initial position.
        LatLng moveTo = getInitialPosition();
        int zoom = getInitialZoom();
        // The int zoom is widened to the float the factory takes.
        CameraUpdate newLatLngZoom = CameraUpdateFactory.newLatLngZoom(moveTo, zoom);

        mMap.moveCamera(newLatLngZoom);
    }

    /**
     * Remove all the visual representations of the map objects on the map
     */
    private void deleteMapObjects() {
        //Clear all objects on the map
        mMap.clear();

        //Clear markerIds
        mMarkerIds.clear();
    }

    /**
     * Show all map objects on the map
     */
    private void showMapObjects() {

        // Held back until the loop ends so the selected marker can be added after all others.
        MarkerOptions selectedMarkerOptions = null;

        // Create all markers
        for (MapObject mapObject : mMapObjects) {

            // If several MapObjects share the selected id, only the last one is kept and the
            // earlier ones are not drawn.
            if (mapObject.id == mSelectedMapObjectId) {

                SelectedMarkerOptions options = SelectedMarkerBitmapCreator.createSelectedIcon(
                    getActivity(),
                    mapObject.markerDrawableResId,
                    mapObject.title
                );

                // anchorX puts the map point under the centre of the category marker inside the
                // wider composite bitmap; 1.0 anchors it at the bottom edge.
                selectedMarkerOptions = new MarkerOptions()
                    .position(mapObject.position)
                    .title(mapObject.title)
                    .icon(options.selectedIcon)
                    .anchor(options.anchorX, 1.0f);

            } else {

                // Unselected markers use the plain drawable with the default anchor.
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(mapObject.markerDrawableResId);

                MarkerOptions markerOptions = new MarkerOptions()
                    .position(mapObject.position)
                    .title(mapObject.title)
                    .icon(bitmapDescriptor);

                Marker marker = mMap.addMarker(markerOptions);

                mMarkerIds.put(marker, mapObject.id);
            }
        }

        // Add selected marker last so it's always on top of all the others
        if (selectedMarkerOptions != null) {
            // Added after all others so it is drawn on top of them.
            Marker marker = mMap.addMarker(selectedMarkerOptions);
            mMarkerIds.put(marker, mSelectedMapObjectId);
        }
    }

    protected abstract void onMarkerDoubleClicked(int id);

    /**
     * Only records the id; the click listener redraws afterwards, and other callers must redraw
     * themselves.
     */
    protected void setActiveMapObjectId(int id) {
        mSelectedMapObjectId = id;
    }

    protected abstract int getInitialZoom();

    protected abstract LatLng getInitialPosition();





/*
*   Helper methods
* */

    private void setMapTransparent(ViewGroup group) {
        // Walks the view tree recursively and gives each SurfaceView found at any depth a
        // transparent background.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }








/*
*   Associated classes
* */

    public void setObjects(List<T> objects) {
        // Stored even when detached, so onAttach can start the conversion later.
        mObjects = objects;
        if (getActivity() != null) {
            new RetrieveMapObjectsAsyncTask(objects).execute();
        }
    }

    protected abstract List<MapObject> convertToMapObjects(List<T> objects);

    /**
     * Inner class, so onSuccess writes the fragment's own mMapObjects and redraws its map; each
     * setObjects call while attached starts its own task.
     */
    private class RetrieveMapObjectsAsyncTask extends AsyncTask<List<MapObject>> {

        private List<T> mObjects;

        public RetrieveMapObjectsAsyncTask(List<T> objects) {
            mObjects = objects;
        }

        @Override
        public List<MapObject> call() throws Exception {
            return convertToMapObjects(mObjects);
        }

        @Override
        protected void onSuccess(List<MapObject> mapObjects) {
            mMapObjects = mapObjects;

            // Markers of an earlier list are removed before the new ones are drawn.
            deleteMapObjects();
            showMapObjects();
        }
    }

    public static class MapObject {
        public int id;
        public LatLng position;
        public String title;
        public int markerDrawableResId;

        public MapObject(int id, LatLng position, String title, int markerDrawableResId) {
            this.id = id;
            this.position = position;
            this.title = title;
            this.markerDrawableResId = markerDrawableResId;
        }
    }

    /**
     * Pairs the composite icon with its horizontal anchor, a fraction of the bitmap width.
     */
    protected static class SelectedMarkerOptions {

        public BitmapDescriptor selectedIcon;
        public float anchorX;

        public SelectedMarkerOptions(BitmapDescriptor selectedIcon, float anchorX) {
            this.selectedIcon = selectedIcon;
            this.anchorX = anchorX;
        }
    }

    /**
     * The draw helpers read the static fields instead of parameters, so createSelectedIcon must
     * assign all of them before any helper runs. Left to right, the bitmap holds a rectangle with
     * padding, text and padding, a margin, the category marker, a margin, then a square of
     * rectangle height with the arrow centred in it.
     */
    private static class SelectedMarkerBitmapCreator {

        /**
         * Sizes in dp, converted to pixels with PixelUtils on each call.
         */
        private static final int RECTANGLEHEIGHTDP = 29;
        private static final int RECTANGLEMARGINDP = 3;
        private static final int RECTANGLEPADDINGDP = 7;

        private static Bitmap sMarkerBitmap, sArrowBitmap;
        private static int arrowHeight, arrowWidth;
        private static int sRectangleHeightPx, sRectangleMarginPx, sRectanglePaddingPx;
        private static Paint sRedPaint, sTextPaint;

        public static SelectedMarkerOptions createSelectedIcon(Context context, int categoryMarkerDrawable, String title) {

            // Create all bitmaps
            sMarkerBitmap = BitmapFactory.decodeResource(context.getResources(), categoryMarkerDrawable);
            sArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow1_small);
            arrowHeight = sArrowBitmap.getHeight();
            arrowWidth = sArrowBitmap.getWidth();

            sRectangleHeightPx = PixelUtils.dpToPx(context, RECTANGLEHEIGHTDP);
            sRectangleMarginPx = PixelUtils.dpToPx(context, RECTANGLEMARGINDP);
            sRectanglePaddingPx = PixelUtils.dpToPx(context, RECTANGLEPADDINGDP);

            // Create all paints
            sRedPaint = new Paint();
            sRedPaint.setColor(context.getResources().getColor(R.color.basecolor));

            sTextPaint = new Paint();
            // Text size is 16.5 scaled by the display density, so it grows with screen density.
            sTextPaint.setTextSize((16.5f) * context.getResources().getDisplayMetrics().density);
            sTextPaint.setColor(Color.WHITE);
            sTextPaint.setTypeface(FontHelper.getBoldFont(context));

            BitmapDescriptor selectedIcon = BitmapDescriptorFactory.fromBitmap(createSelectedMarkerBitmap(title));
            // Example: text 100 px, padding 14, margin 6, marker 40 wide gives a total of 220 and
            // anchorX (100+28+6+20)/220 = 0.7.
            float anchorX = (sTextPaint.measureText(title) + sRectanglePaddingPx * 2 + sRectangleMarginPx + (sMarkerBitmap.getWidth() / 2)) / calculateTotalWidth(title);

            return new SelectedMarkerOptions(selectedIcon, anchorX);
        }

        private static Bitmap createSelectedMarkerBitmap(String title) {

            // Get the bounds of the text for the vertical alignment
            Rect textRectBounds = new Rect();
            // The text bounds give the glyph height used to centre the baseline vertically.
            sTextPaint.getTextBounds(title, 0, title.length(), textRectBounds);

            // Create the selected_marker bitmap
            Bitmap selectedMarkerBitmap = Bitmap.createBitmap(calculateTotalWidth(title), sMarkerBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // Now draw all elements of the selected_marker
            Canvas canvas = new Canvas(selectedMarkerBitmap);

            // Order matters because later draws paint over earlier ones; the arrow goes last so it
            // lies on top of the right square.
            drawLeftRectangle(canvas, title);
            drawText(canvas, title, textRectBounds);
            drawMarker(canvas, title, textRectBounds);
            drawRightRectangle(canvas, title);
            drawRightArrow(canvas, title);

            return selectedMarkerBitmap;
        }

        private static void drawLeftRectangle(Canvas canvas, String title) {

            // Calculate parameters
            float measuredTextWidth = sTextPaint.measureText(title);
            float left = 0, right = measuredTextWidth + (sRectanglePaddingPx * 2);

            // Draw rectangle
            canvas.drawRect(left, 0, right, (float) sRectangleHeightPx, sRedPaint);
        }

        private static void drawText(Canvas canvas, String title, Rect textRectBounds) {

            // Calculate parameters
            float x, y;
            int textHeight;

            // Draw text
            textHeight = textRectBounds.height();
            x = (float) sRectanglePaddingPx;
            // Both halves are integer divisions before the cast. Example: text height 25 and
            // rectangle height 58 give a baseline at 12 + 29 = 41.
            y = (float) (textHeight / 2) + (float) (sRectangleHeightPx / 2);

            canvas.drawText(title, x, y, sTextPaint);
        }

        private static void drawMarker(Canvas canvas, String title, Rect textRectBounds) {

            // Calculate parameters
            float left, top;

            // Draw marker bitmap
            left = sTextPaint.measureText(title) + (sRectanglePaddingPx * 2) + sRectangleMarginPx;
            top = 0;

            canvas.drawBitmap(sMarkerBitmap, left, top, sTextPaint);
        }

        private static void drawRightRectangle(Canvas canvas, String title) {

            // Calculate parameters
            float left, top, right, bottom;

            // Draw rectangle
            left = sTextPaint.measureText(title) + (sRectanglePaddingPx * 2) + (sRectangleMarginPx * 2) + sMarkerBitmap.getWidth();
            top = 0;
            // Right and bottom both use sRectangleHeightPx, so this is a square as tall as the
            // left rectangle.
            right = left + (float) sRectangleHeightPx;
            bottom = sRectangleHeightPx;

            canvas.drawRect(left, top, right, bottom, sRedPaint);
        }

        private static void drawRightArrow(Canvas canvas, String title) {

            // Calculate parameters
            float left, top;

            // Draw arrow
            left = sTextPaint.measureText(title) + (sRectanglePaddingPx * 2) + (sRectangleMarginPx * 2) + sMarkerBitmap.getWidth() + (float) (sRectangleHeightPx / 2) - (float) (arrowWidth / 2);
            // Centres the arrow vertically in the rectangle band, with integer halves.
            top = (float) (sRectangleHeightPx / 2) - (float) (arrowHeight / 2);

            canvas.drawBitmap(sArrowBitmap, left, top, sRedPaint);
        }

        private static int calculateTotalWidth(String title) {
            float measuredText = sTextPaint.measureText(title);
            int markerBitmap = sMarkerBitmap.getWidth();

            // Padding, margin and marker width are each counted twice. After the marker this
            // leaves one margin plus one marker width, and the right square must fit into the
            // marker width. Example: 100 + (14+6+40)*2 = 220.
            return (int) (measuredText + ((sRectanglePaddingPx + sRectangleMarginPx + markerBitmap) * 2));
        }
    }
}
