/*
 * Drives a Google Maps view from a background task. The constructor hands the instance to the
 * network executor. Its run method waits until an active circle and the current user exist, then
 * until an onResumed event is queued, then until the map object is available. After that it
 * forwards queued items to the UI thread one at a time. The push methods forward lifecycle calls
 * to the MapView and queue matching events, while addOverlay queues overlays on the same queue, so
 * both reach the UI thread in queue order. Map clicks, marker clicks, info windows and camera
 * changes are offered to overlays in list order.
 */
package com.miritec.android.ui.map.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.miritec.android.AppExecutors;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.services.UpdateService;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.DensityUtils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class MapManager implements GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, Runnable{
    public static final String LOG_TAG = "MapManager";

    // Main map objects
    protected GoogleMap mMap;
    protected final MapView mMapView;
    private Bundle mSavedInstance;

    protected final FragmentActivity mActivity;

    protected final CircleStore mCirclesManager;
    protected final UserManager mUserManager;

    // Map padding
    private int mLeftPadding;
    private int mTopPadding;
    private int mRightPadding;
    private int mBottomPadding;

    // Main overlay list
    final List<BaseMapOverlay> mOverlayList;
    /**
     * Set once loadOverlays has run for the first dispatched lifecycle event; reset on destroy so
     * a later event would load overlays again.
     */
    protected boolean mLoadedOverlays = false;

    /**
     * Bound to the looper of the thread that constructs the manager; publishProgress posts through
     * it, so the do...OnUiThread methods run on that thread.
     */
    private final Handler mHandler = new Handler();

    public enum ManagerLifecycle {onPreCreate, onCreated, onResumed, onPaused, onDestroyed}
    /**
     * Last lifecycle event handled on the UI thread, used by doAddOverlayOnUiThread to bring late
     * overlays up to date; stays onPreCreate until the first event is handled.
     */
    private ManagerLifecycle mAsyncLifecycle = ManagerLifecycle.onPreCreate;

    /**
     * Carries ManagerLifecycle values, BaseMapOverlay instances and a plain Object sentinel from
     * the calling side to the background run loop.
     */
    private final LinkedBlockingQueue<Object> mLifeCycleQueue = new LinkedBlockingQueue<>();

    /**
     * Cleared on the UI thread when onDestroyed is handled, which ends the final take loop in run.
     */
    volatile boolean mRunning = true;
    /**
     * Set by pushOnDestroyView so each waiting loop in run gives up before moving to its next
     * stage.
     */
    volatile boolean mInterrupted = false;

    public MapManager(FragmentActivity activity, MapView mapView) {
        mActivity = activity;
        mMapView = mapView;

        // Setup map components
        mCirclesManager = CircleStore.getInstance(activity);
        mUserManager = UserManager.getInstance(activity);

        // Create object lists
        mOverlayList = new ArrayList<>();

        // Start the thread once our objects are created
        AppExecutors.getNetworkExecutor().execute(this);
    }

    /**
     * Runs on the UI thread before the first dispatched lifecycle event; overlays passed to
     * addOverlay from here are queued behind that event and are caught up through
     * doAddOverlayOnUiThread.
     */
    public abstract void loadOverlays();


    /**
     * Does nothing until doMapSetupOnUiThread has obtained the map.
     */
    public void animateCamera(final LatLng center) {
        if(mMap!=null)
            mMap.animateCamera(CameraUpdateFactory.newLatLng(center));
    }

    /**
     * Values are stored even when the map is not yet available, so doMapSetupOnUiThread can apply
     * them once it is.
     */
    public void setPadding(final int lP, final int tP, final int rP, final int bP) {
        mLeftPadding = lP;
        mTopPadding = tP;
        mRightPadding = rP;
        mBottomPadding = bP;
        if(mMap!=null)
            mMap.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
    }

    /**
     * The MapView is notified at once, but the queued event waits until run reaches its final
     * loop, so onCreateView and overlay onCreate may run much later.
     */
    public void pushOnCreateView(final Bundle b) {
        Logger.d(LOG_TAG, "pushOnCreateView");
        mMapView.onCreate(b);
        mSavedInstance = b;
        synchronized (mLifeCycleQueue) {
            try {
                mLifeCycleQueue.put(ManagerLifecycle.onCreated);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void pushOnResume() {
        Logger.d(LOG_TAG, "pushOnResume");
        mMapView.onResume();
        synchronized (mLifeCycleQueue) {
            try {
                mLifeCycleQueue.put(ManagerLifecycle.onResumed);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void pushOnPause() {
        Logger.d(LOG_TAG, "pushOnPause");
        mMapView.onPause();
        synchronized (mLifeCycleQueue) {
            try {
                mLifeCycleQueue.put(ManagerLifecycle.onPaused);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Setting mInterrupted lets run abandon an earlier waiting stage; if run is already in its
     * final loop, the queued onDestroyed event is what stops it.
     */
    public void pushOnDestroyView() {
        Logger.d(LOG_TAG, "pushOnDestroyView");
        mMapView.onDestroy();
        mInterrupted = true;
        synchronized (mLifeCycleQueue) {
            try {
                mLifeCycleQueue.put(ManagerLifecycle.onDestroyed);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Only the MapView is notified here; no event is queued, so hooks and overlays see nothing.
     */
    public void pushOnLowMemory() {
        Logger.d(LOG_TAG, "pushOnLowMemory");
        mMapView.onLowMemory();
    }

    /**
     * Hooks for subclasses, called on the UI thread from doLifecycleOnUiThread before the overlays
     * receive the same event.
     */
    public void onCreateView() {
        Logger.d(LOG_TAG, "onCreateView");
    }

    public void onResume() {
        Logger.d(LOG_TAG, "onResume");
    }

    public void onPause() {
        Logger.d(LOG_TAG, "onPause");
    }

    public void onDestroyView() {
        Logger.d(LOG_TAG, "onDestroyView");
    }


    /*
     *        ASYNC - Manages remaining start up
     */

    @Override
    public void run() {
        Logger.d(LOG_TAG, "run - start");
        User me = null;
        Circle circle = null;
        // Polls until both the active circle and the user are known, blocking on a refresh for
        // whichever is still missing before checking again.
        while((circle == null || me == null) && !mInterrupted) {
            // Get active circle
            if (circle == null)
                circle = mCirclesManager.getActiveCircle();

            // Get this user
            if (me == null)
                me = mUserManager.getUser();

            if (circle == null)
                UpdateService.requestAllCirclesAndWait(mActivity);

            if (me == null)
                mUserManager.awaitRefresh();
        }
        Logger.d(LOG_TAG, "run - have user and circle");

        if(!mInterrupted) {
            // Wait for an onResumed event before continuing
            boolean waitingForResume = true;
            List<Object> temp = new ArrayList<>();
            while (waitingForResume && !mInterrupted) {
                DensityUtils.sleep(500L);
                // Events are drained only to look for onResumed and are put back in their original
                // order, so the final loop still delivers every queued event, onCreated included;
                // with a 500 ms poll, a resume is noticed up to half a second late.
                temp.clear();
                synchronized (mLifeCycleQueue) {
                    mLifeCycleQueue.drainTo(temp);
                    for (Object o : temp) {
                        if (o instanceof ManagerLifecycle && (ManagerLifecycle) o == ManagerLifecycle.onResumed)
                            waitingForResume = false;
                    }
                    mLifeCycleQueue.addAll(temp);
                }
            }
            Logger.d(LOG_TAG, "run - resumed!");

            if (!mInterrupted) {
                // Wait for the map to be initialized
                while (mMap == null && !mInterrupted) {
                    // The MapView is posted as a signal for the UI thread to try
                    // doMapSetupOnUiThread; this repeats every 500 ms until mMap is non-null.
                    publishProgress(mMapView);
                    DensityUtils.sleep(500L);
                }
                Logger.d(LOG_TAG, "run - have map");

                if (!mInterrupted) {
                    // Each queued item is handed to the UI thread in order. take blocks, so after
                    // onDestroyed clears mRunning, the sentinel Object queued by
                    // doLifecycleOnUiThread wakes this loop so it can exit.
                    while (mRunning) {
                        try {
                            final Object next = mLifeCycleQueue.take();
                            publishProgress(next);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    Logger.d(LOG_TAG, "run - stop");
                }
            }
        }
    }

    /**
     * Dispatches by type on the UI thread: lifecycle values, overlays and the MapView go to the
     * three do...OnUiThread methods. Any other object, such as the shutdown sentinel, is posted
     * but does nothing.
     */
    private void publishProgress(final Object o) {
        if(o!=null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(o instanceof ManagerLifecycle) {
                        Logger.d(LOG_TAG, "publishProgress - doLifecycleOnUiThread");
                        doLifecycleOnUiThread((ManagerLifecycle)o);
                    } else if(o instanceof BaseMapOverlay) {
                        Logger.d(LOG_TAG, "publishProgress - doAddOverlayOnUiThread");
                        doAddOverlayOnUiThread((BaseMapOverlay)o);
                    } else if(o instanceof MapView) {
                        Logger.d(LOG_TAG, "publishProgress - doMapSetupOnUiThread");
                        doMapSetupOnUiThread();
                    }
                }
            });
        }
    }

    /**
     * May be invoked several times. A NullPointerException from getMap is reported and leaves mMap
     * null, so run posts another attempt half a second later. Once the map exists, this instance
     * becomes its listener and the stored padding is applied.
     */
    final void doMapSetupOnUiThread() {
        MapsInitializer.initialize(mActivity);
        if (mMapView != null) {
            try {
                mMap = mMapView.getMap();
            } catch (NullPointerException e) {
                Logger.e(LOG_TAG, "getMap returns null! - retrying", e);
                Life360SilentException.report(e);
                mMap = null;
            }
            if (mMap != null) {
                mMap.setOnMarkerClickListener(this);
                mMap.setOnInfoWindowClickListener(this);
                mMap.setOnMapClickListener(this);
                mMap.setOnCameraChangeListener(this);
                mMap.setInfoWindowAdapter(mInfoWindowAdapter);
                mMap.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);

                final UiSettings uiSettings = mMap.getUiSettings();
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setCompassEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(false);
            }
        }
    }

    /**
     * Handled in queue order on the UI thread. The first event after construction or after a
     * destroy triggers loadOverlays. Subclass hooks run before overlays, and overlays run in list
     * order.
     */
    final void doLifecycleOnUiThread(final ManagerLifecycle lifecycle) {
        // Load overlays
        if(!mLoadedOverlays) {
            loadOverlays();
            mLoadedOverlays = true;
        }

        // Manage life cycle
        switch (lifecycle) {
            case onCreated:
                onCreateView();
                break;
            case onResumed:
                onResume();
                break;
            case onPaused:
                onPause();
                break;
            case onDestroyed:
                onDestroyView();
                break;
        }

        // Run overlay life cycle
        for (BaseMapOverlay o : mOverlayList) {
            switch (lifecycle) {
                case onCreated:
                    o.onCreate();
                    break;
                case onResumed:
                    o.onResume();
                    break;
                case onPaused:
                    o.onPause();
                    break;
                case onDestroyed:
                    o.onDestroy();
                    break;
            }
        }

        // Store this for late added overlays
        mAsyncLifecycle = lifecycle;

        // Stop listening for events if this is a destroy event
        if(lifecycle == ManagerLifecycle.onDestroyed) {
            // After destroy, loading is re-armed and a sentinel is queued to release the blocked
            // take in run.
            mRunning = false;
            mLoadedOverlays = false;
            try {
                mLifeCycleQueue.put(new Object());
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Replays the events an overlay missed. For example, with mAsyncLifecycle at onPaused, a new
     * overlay receives onCreate, onResume and onPause in that order; an overlay added after
     * onDestroyed is only added to the list.
     */
    final void doAddOverlayOnUiThread(final BaseMapOverlay o) {
        mOverlayList.add(o);

        // See if we have any active life cycle events we need to catch up on
        if (mAsyncLifecycle != ManagerLifecycle.onPreCreate) {
            switch (mAsyncLifecycle) {
                case onCreated:
                    o.onCreate();
                    break;
                case onResumed:
                    o.onCreate();
                    o.onResume();
                    break;
                case onPaused:
                    o.onCreate();
                    o.onResume();
                    o.onPause();
                    break;
            }
        }
    }

    /**
     * Queued rather than added directly, so overlays enter mOverlayList on the UI thread in order
     * with lifecycle events; none are delivered until run reaches its final loop.
     */
    protected void addOverlay(final BaseMapOverlay o) {
        try {
            mLifeCycleQueue.put(o);
        } catch (InterruptedException ignored) {
        }
    }



    /*
     *        INFO WINDOW
     */

    final GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(final Marker m) {
            View result = null;
            for (BaseMapOverlay o : mOverlayList) {
                result = o.getInfoWindow(m);
                if (result != null) {
                    break;
                }
            }
            return result;
        }

        @Override
        public View getInfoContents(final Marker m) {
            return null;
        }
    };

    /**
     * Stops at the first overlay that consumes the click; returning false lets the map apply its
     * default marker behaviour.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        boolean result = false;
        for (BaseMapOverlay o : mOverlayList) {
            if (o.onMarkerClick(marker)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only the first overlay returning true handles the click; later ones are not asked.
     */
    @Override
    public void onInfoWindowClick(final Marker m) {
        for (BaseMapOverlay o : mOverlayList) {
            if (o.onInfoWindowClick(m)) {
                break;
            }
        }
    }

    /**
     * Every overlay is notified, since a map click is never consumed.
     */
    @Override
    public void onMapClick(final LatLng latLng) {
        for (BaseMapOverlay o : mOverlayList) {
            o.onMapClick(latLng);
        }
    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        for (BaseMapOverlay o : mOverlayList) {
          o.onCameraChange(cameraPosition);
        }
    }
}
