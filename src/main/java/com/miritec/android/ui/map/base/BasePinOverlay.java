package com.miritec.android.ui.map.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miritec.android.AppExecutors;
import com.miritec.android.core.UserManager;
import com.miritec.android.ui.map.MainMapManager;
import com.miritec.android.map.MapPin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Loads pins for the visible region in the background, turns new ones into markers and optional
 * accuracy circles, and hides everything below the pin zoom level.
 */
public abstract class BasePinOverlay<T extends MapPin> extends BaseMapOverlay {

    protected final UserManager mUserManager;
    /* *************************************** current map composition details *************************************** */

    //all markers on the map
    protected final Map<String, Marker> mMarkerMap;
    //zoom level from which the pins are shown
    private final float mZoomLevel;
    //all map accuracy circles on the map
    protected final Map<MarkerOptions, CircleOptions> mCircleOptionsMap;
    protected final Map<String, Circle> mCircleMap;
    /**
     * -1 means no zoom has been seen yet; the first refresh fills in the current camera zoom.
     */
    private float mCurZoomLevel = -1;
    //task to get pins in the background
    BasePinOverlay<T>.ASyncLoadTask mLoadTask;


    //associates markers with the pins they represent
    protected final Map<String, T> mMarkerPinMap;

    //pins already loaded, by pin id
    protected final Map<String, T> mPinMap;
    /**
     * Milliseconds the camera must stay still before a load starts.
     */
    public static final int MAP_MOVE_DWELL = 1000;

    private final Handler mHandler;

    /**
     * Get the color that should be used to show the accuracy circles. <br/>
     * Return 0 to disable accuracy circles(default)
     *
     * @return
     */
    public int getAccuracyColor() {
        return 0;
    }

    protected BasePinOverlay(FragmentActivity activity, GoogleMap map) {
        super(activity, map);
        mUserManager = UserManager.getInstance(activity);
        //initialize maps
        mMarkerMap = Collections.synchronizedMap(new HashMap<String, Marker>());
        mMarkerPinMap = Collections.synchronizedMap(new HashMap<String, T>());
        //keep the map pins in a map to avoid duplicating
        mPinMap = Collections.synchronizedMap(new HashMap<String, T>());
        mCircleOptionsMap = Collections.synchronizedMap(new HashMap<MarkerOptions, CircleOptions>());
        mCircleMap = Collections.synchronizedMap(new HashMap<String, Circle>());
        // Bound to the looper of the constructing thread, so the overlay must be built on a thread
        // with a looper, normally the main thread.
        mHandler = new Handler();
        // Must be set before refresh(), which compares the camera zoom with it. Both
        // showPinZoomLevel() and isEnabled() run here, before the subclass constructor body, so
        // they cannot rely on subclass fields.
        mZoomLevel = showPinZoomLevel();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        //also cancel any pending load
        mLoadTask = null;
    }

    /**
     * return the minimum zoom level at which we want to start displaying the pins
     *
     * @return
     */
    public abstract float showPinZoomLevel();

    public abstract boolean isEnabled();

    /**
     * this method returns the descriptor that will be used in the marker icon for the pin
     *
     * @param pin
     * @return
     */
    public abstract BitmapDescriptor getDescriptorFor(T pin);

    /**
     * called by a background thread. returns the pins to show for the given center and visible region
     */
    public abstract List<T> loadPinsOffUiThread(LatLng center, VisibleRegion visibleRegion);

    /**
     * when you click on a marker, what will it do
     *
     * @param pin
     */
    public abstract void itemClicked(T pin);

    @Override
    public void onCameraChange(CameraPosition position) {
        refresh();
    }

    @Override
    public void onMapClick(LatLng point) {
        //do nothing
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        //in all cases nothing will be selected after this point..
        MainMapManager.clearSelection(mActivity);
        boolean retval = false;

        T pin = mMarkerPinMap.get(marker.getId());
        if (pin != null) {
            itemClicked(pin);
            // True consumes the click. Markers not found in mMarkerPinMap return false, so the
            // default marker click handling still runs.
            retval = true;
        }
        return retval;
    }

    @Override
    public boolean onInfoWindowClick(Marker marker) {
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }


    private void refresh() {

        // Disabling removes every marker from the map. The overlay reloads on a later refresh,
        // once isEnabled() returns true again.
        if (!isEnabled()) {
            if (mMarkerMap.size() > 0) {
                for (Marker marker : mMarkerMap.values()) {
                    marker.remove();
                }
                mMarkerMap.clear();
            }
            for (Circle circle : mCircleMap.values()) {
                circle.remove();
            }
            mCircleMap.clear();
            mCircleOptionsMap.clear();
            mMarkerPinMap.clear();
            mPinMap.clear();
            return;
        }

        //what is our zoom level?
        final float zoom = mMap.getCameraPosition().zoom;

        if (mCurZoomLevel < 0) {
            mCurZoomLevel = zoom;
        }

        //if we are zooming out, then hide all the pins
        //we do not want to re-query everytime, nor take too much time to show
        //when we are hidden
        if (zoom < mZoomLevel) {
            for (Marker marker : mMarkerMap.values()) {
                marker.setVisible(false);
            }
            for (Circle circle : mCircleMap.values()) {
                circle.setVisible(false);
            }
            mCurZoomLevel = zoom;
        } else {
            // Markers are set visible again only when the zoom crosses up from below the
            // threshold, not on every camera move.
            if (mCurZoomLevel < mZoomLevel) {
                for (Marker marker : mMarkerMap.values()) {
                    marker.setVisible(true);
                }
                for (Circle circle : mCircleMap.values()) {
                    circle.setVisible(true);
                }
            }
            mCurZoomLevel = zoom;

            //pins are on the map, load the ones for the visible region
            final VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
            final LatLng center = mMap.getCameraPosition().target;

            // Each refresh replaces mLoadTask. If several camera changes come within
            // MAP_MOVE_DWELL, only the last one's task is executed.
            mLoadTask = new ASyncLoadTask(center, visibleRegion);

            final BasePinOverlay<T>.ASyncLoadTask loadTask = mLoadTask;
            // Execute on the shared thread pool, after a dwell time
            mHandler.postDelayed(new Runnable(){
                public void run() {
                    if (mLoadTask == null || loadTask== null) {
                        return;
                    }
                    if (mLoadTask == loadTask) {
                        ExecutorService service = AppExecutors.getExecutorService();
                        // If the shared executor is shut down, the load is skipped rather than
                        // rejected with an exception.
                        if (!service.isShutdown()) {
                            loadTask.executeOnExecutor(service);
                        }
                    }
                }
            }, MAP_MOVE_DWELL);
        }

    }

    public class ASyncLoadTask extends AsyncTask<Void, Void, Void> {
        LatLng mCenter;
        VisibleRegion mVisibleRegion;
        List<T> mLoadedList;
        List<MarkerOptions> mMarkerOptionsList;

        public ASyncLoadTask(LatLng center, VisibleRegion visibleRegion) {
            mCenter = center;
            mVisibleRegion = visibleRegion;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. A null result is treated as no pins.
            mLoadedList = loadPinsOffUiThread(mCenter, mVisibleRegion);

            //do not add this again
            mMarkerOptionsList = new ArrayList<MarkerOptions>();
            if (mLoadedList == null) {
                mLoadedList = new ArrayList<T>();
            }

            for (Iterator<T> iterator = mLoadedList.iterator(); iterator.hasNext(); ) {
                T pin = iterator.next();
                // Pins already in mPinMap are dropped from mLoadedList. That keeps mLoadedList
                // index-aligned with mMarkerOptionsList, which onPostExecute relies on through
                // count.
                if (!mPinMap.containsKey(pin.getHash())) {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    // Centers the icon on the pin position instead of anchoring it at its bottom
                    // edge.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.icon(getDescriptorFor(pin));
                    markerOptions.position(pin.getPoint());
                    mMarkerOptionsList.add(markerOptions);
                    mPinMap.put(pin.getHash(), pin);

                    // A circle is made only when the pin has a positive accuracy and
                    // getAccuracyColor() is not 0, so the default of 0 turns circles off.
                    if (pin.getAccuracy() > 0 && getAccuracyColor() != 0) {
                        final CircleOptions circleOptions = new CircleOptions();
                        circleOptions.center(pin.getPoint());
                        circleOptions.fillColor(getAccuracyColor());
                        circleOptions.radius(pin.getAccuracy());
                        circleOptions.strokeWidth(0f);
                        mCircleOptionsMap.put(markerOptions, circleOptions);
                    }
                } else {
                    iterator.remove();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            int count = 0;
            for (MarkerOptions markerOptions : mMarkerOptionsList) {
                final Marker marker = mMap.addMarker(markerOptions);

                // Uses the zoom at post time, so markers that arrive after the user zoomed out are
                // created hidden.
                if (mCurZoomLevel < mZoomLevel) {
                    marker.setVisible(false);
                }

                mMarkerMap.put(marker.getId(), marker);
                mMarkerPinMap.put(marker.getId(), mLoadedList.get(count));

                final CircleOptions circleOptions = mCircleOptionsMap.get(markerOptions);
                if (circleOptions != null) {
                    final Circle circle = mMap.addCircle(circleOptions);
                    // Circle visibility follows its marker, so both hide and show together in
                    // refresh().
                    circle.setVisible(marker.isVisible());
                    mCircleMap.put(marker.getId(), circle);
                }
                count++;
            }

        }
    }
}
