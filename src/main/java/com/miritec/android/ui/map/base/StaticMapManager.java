/*
 * Shows a single non-interactive map with one marker and an optional filled circle, relying on
 * MapManager for lifecycle handling. Callers may pass the point through centerOnPoint at any time.
 * Before onCreateView has run, the data is only stored, and onResume later adds the pin and
 * circle. Until a marker exists, onResume hides the map and shows the spinner; addPin swaps them
 * back.
 */
package com.miritec.android.ui.map.base;

import androidx.fragment.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/*
 *        StaticMapManager - Simple manager for non-interactive maps
 */

public class StaticMapManager extends MapManager{
    /**
     * Set in onCreateView, which MapManager dispatches only after the map object exists, so it
     * gates every direct use of mMap from centerOnPoint.
     */
    private boolean mMapLoaded = false;

    private boolean mShouldDrawCircle = false;
    private float mRadius;
    private int mColor;
    private Circle mCircle;

    private LatLng mCenterPoint;
    private Marker mMarker;

    private ProgressBar mSpinner;
    private BitmapDescriptor mDescriptor;
    private Pair<Float, Float> mAnchors;

    public StaticMapManager(FragmentActivity activity, MapView mapView, ProgressBar spinner) {
        super(activity, mapView);
        mSpinner = spinner;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        mMapLoaded = true;
    }

    /**
     * mMap is non-null here because lifecycle hooks are dispatched only after the map is obtained;
     * gestures are turned off again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Disable gestures
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // Set spinner and map's visibility
        if(mMarker == null) {
            if(mSpinner!=null) {
                mSpinner.setVisibility(View.VISIBLE);
            }
            mMapView.setVisibility(View.GONE);
        } else {
            if(mSpinner!=null) {
                mSpinner.setVisibility(View.GONE);
            }
            mMapView.setVisibility(View.VISIBLE);
        }

        // Attempt to add the pin
        if(mCenterPoint!=null && mMarker == null) {
            // Added only when no marker exists yet, so repeated resumes keep the same pin; the
            // circle is redrawn on each resume and replaces the previous one.
            addPin();
        }

        // Attempt to draw the circle
        if(mShouldDrawCircle) {
            drawCircle();
        }
    }

    public void centerOnPoint(final LatLng center, final BitmapDescriptor descriptor) {
        centerOnPoint(center, descriptor, null);
    }

    /**
     * anchors may be null, in which case the marker keeps the default anchor.
     */
    public void centerOnPoint(final LatLng center, final BitmapDescriptor descriptor, final Pair<Float, Float> anchors) {
        // Store the data
        mCenterPoint = center;
        mDescriptor = descriptor;
        mAnchors = anchors;

        // Attempt to add the pin
        if(mMapLoaded) {
            addPin();
        }
    }

    /**
     * radius goes to CircleOptions.radius, which the Maps API measures in meters; color is an ARGB
     * fill, and the outline is hidden by a stroke width of 0.
     */
    public void centerOnPoint(final LatLng center, final BitmapDescriptor descriptor, final Pair<Float, Float> anchors, final float radius, final int color) {
        centerOnPoint(center, descriptor, anchors);

        // Store the data
        mRadius = radius;
        mColor = color;
        mShouldDrawCircle = true;

        // Attempt to draw the circle
        if(mMapLoaded) {
            drawCircle();
        }
    }

    private void addPin() {
        if(mSpinner!=null) {
            mSpinner.setVisibility(View.GONE);
        }
        mMapView.setVisibility(View.VISIBLE);

        final MarkerOptions options = new MarkerOptions();
        if(mAnchors!=null) {
            options.anchor(mAnchors.first, mAnchors.second);
        }
        options.position(mCenterPoint);

        // Each pin moves the camera to the point at zoom level 12 without animation.
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mCenterPoint, 12f);
        mMap.moveCamera(update);

        if (mDescriptor != null) {
            options.icon(mDescriptor);
        }

        // Clearing this means later addPin calls use the default icon
        // unless centerOnPoint supplies a new one.
        mDescriptor = null;

        // Removing the previous marker keeps at most one pin on the map.
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = mMap.addMarker(options);

    }

    /**
     * Uses mCenterPoint, so a point must have been stored by centerOnPoint first; the previous
     * circle is removed so only one is shown.
     */
    private void drawCircle() {
        final CircleOptions options = new CircleOptions();
        options.center(mCenterPoint);
        options.fillColor(mColor);
        options.radius(mRadius);
        options.strokeWidth(0);
        if (mCircle != null) {
            mCircle.remove();
        }
        mCircle = mMap.addCircle(options);
    }

    /**
     * No overlays are used; the map shows only what addPin and drawCircle place on it.
     */
    @Override
    public void loadOverlays() {

    }
}
