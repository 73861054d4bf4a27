/*
 * Hosts a map view whose whole lifecycle runs between resume and pause. onCreate only keeps the
 * saved state. Each onResume builds a fresh StaticMapManager over the subclass's view and spinner,
 * then replays view creation and resume. Each onPause pauses the map and tears the view down.
 * Start and stop are reported to ActivityTracker.
 */
package com.miritec.android.ui.map.base;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.widget.ProgressBar;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.utils.ActivityTracker;

/**
 * Map Template Activity
 * <p/>
 * map view is explicitly destroyed onPause
 * maps are paused onPause, and resumed onResume
 */
public abstract class BaseStaticMapActivity extends FragmentActivity {

    private Bundle mOnSavedInstance;
    private StaticMapManager mMapManager;

    public BaseStaticMapActivity() {
        super();
    }

    abstract protected MapView getMapView();

    abstract protected ProgressBar getMapSpinner();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the manager is not built until onResume; the same bundle, possibly null, is
        // replayed on every later resume.
        mOnSavedInstance = savedInstanceState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.activityStopped();
    }

    @Override
    public void onResume() {
        super.onResume();
        MapView mapView = getMapView();
        ProgressBar progressBar = getMapSpinner();
        // Replaces the manager from the previous resume, whose view was already destroyed in
        // onPause.
        mMapManager = new StaticMapManager(this, mapView, progressBar);
        mMapManager.pushOnCreateView(mOnSavedInstance);
        mMapManager.pushOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapManager.pushOnPause();
        mMapManager.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapManager.pushOnLowMemory();
    }

    /**
     * center the map on this point.
     */
    public void centerOnPoint(LatLng point, BitmapDescriptor image) {
        // Needs onResume to have run at least once, since the manager is created there.
        mMapManager.centerOnPoint(point, image);
    }


}
