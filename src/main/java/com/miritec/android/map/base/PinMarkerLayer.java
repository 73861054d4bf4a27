package com.miritec.android.map.base;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.map.MainMapManager;
import com.miritec.android.map.MapPin;
import com.miritec.android.shared.Life360Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * This class is for showing markers on a map that are built from pins fetched in the background.
 * The markers are refreshed when the camera changes and marker clicks are resolved to pins.
 * Only pins on the current map region are included.
 *
 * @param <T> The type of Pin this MarkerLayer is responsible for building.
 */
public abstract class PinMarkerLayer<T extends MapPin> extends MapLayer {

    protected final UserManager coreSessionManager;
    // Contains references to the markers we have added to the map.
    protected final Map<String, Marker> markersById;
    // Contains references to the data structures the markers are based on.
    protected final Map<String, T> pinsById;
    //Contains the pins that have markers
    protected final Map<String, T> shownPinsById;
    //Contains the association between circle options and marker options
    protected final Map<MarkerOptions, CircleOptions> markerOptionsToCircleOptions;
    //Contains the visual representation of the accuracy of the markers in the map
    protected final Map<String, Circle> circlesById;
    private final Handler handler;
    private final float minZoom;
    private MarkerLoadTask currentLoadTask;
    private float lastZoom = -1;
    private Boolean wasEnabled = null;

    protected PinMarkerLayer(androidx.fragment.app.FragmentActivity activity, final GoogleMap map) {
        super(activity, map);
        // Initialize our collections
        coreSessionManager = UserManager.getInstance(activity);
        // These maps are written from MarkerLoadTask's background thread as well as the UI thread.
        markersById = Collections.synchronizedMap(new HashMap<String, Marker>());
        pinsById = Collections.synchronizedMap(new HashMap<String, T>());
        shownPinsById = Collections.synchronizedMap(new HashMap<String, T>());
        markerOptionsToCircleOptions = Collections.synchronizedMap(new HashMap<MarkerOptions, CircleOptions>());
        circlesById = Collections.synchronizedMap(new HashMap<String, Circle>());
        handler = new Handler();

        // getMinZoom and isEnabled run from this constructor, before subclass fields are
        // initialized, so they must not depend on them. minZoom is read only once.
        minZoom = getMinZoom();
        
        // Do it once to fill the map
        refreshMarkers();
    }

    @Override
    public void unregisterReceivers() {
        super.unregisterReceivers();
        // Nulling the current task makes any pending delayed run skip its load.
        currentLoadTask = null;
    }

    @Override
    public void registerReceivers() {
        //refresh the layer if it was switched on/off
        super.registerReceivers();
        // wasEnabled starts null, so the first registration always refreshes. After that, only an
        // enabled-state change triggers a refresh.
        if (wasEnabled == null || wasEnabled != isEnabled()) {
            wasEnabled = isEnabled();
            refreshMarkers();
        }
    }

    @Override
    public void onCameraChanged(final CameraPosition position) {
        refreshMarkers();
    }

    /**
     * Implement the {@link GoogleMap.OnMarkerClickListener} interface.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        MainMapManager.clearSelection(activity);
        // Keys of pinsById and markersById are marker ids, not pin hashes. Only shownPinsById is
        // keyed by pin hash.
        MapPin pin = pinsById.get(marker.getId());
        if (pin != null) {
            // A pin near a member or place is hidden rather than handled. Returning false lets
            // other click handlers respond.
            if (isNearMemberOrPlace(pin.getPoint())) {
                marker.setVisible(false);
                return false;
            } else {
                onPinClicked((T) pin);
            }
            return true;
        }
        return false;
    }

    public abstract List<T> fetchPins(LatLng center, VisibleRegion region);

    /**
     * Updates the markers on the map.
     */
    private void refreshMarkers() {
        if (!isEnabled()) {
            // Clearing shownPinsById lets the markers be rebuilt when the layer is enabled again.
            if (markersById.size() > 0) {
                //remove the markers
                for (Marker marker : markersById.values()) {
                    marker.remove();
                }
                for (Circle circle : circlesById.values()) {
                    circle.remove();
                }
                circlesById.clear();
                markersById.clear();
                shownPinsById.clear();
            }
            return;
        }

        // Get the current zoom level
        final float zoom = map.getCameraPosition().zoom;
        // The first refresh seeds lastZoom with the real zoom, so later threshold checks never
        // compare against -1.
        if (lastZoom < 0) {
            lastZoom = zoom;
        }

        // If the zoom is too small hide all the markers and return
        if (zoom < minZoom) {
            for (Marker marker : markersById.values()) {
                marker.setVisible(false);
            }
            for (Circle circle : circlesById.values()) {
                circle.setVisible(false);
            }
            lastZoom = zoom;
            return;
        } else {
            // Markers are re-shown only when zoom crosses back above minZoom. Otherwise the hiding
            // done by updateMarkerVisibility would be undone on every camera move.
            if (lastZoom < minZoom) {
                for (Marker marker : markersById.values()) {
                    marker.setVisible(true);
                }

                for (Circle circle : circlesById.values()) {
                    circle.setVisible(true);
                }
            }
        }
        lastZoom = zoom;

        VisibleRegion region = map.getProjection().getVisibleRegion();
        LatLng target = map.getCameraPosition().target;

        final MarkerLoadTask task = new MarkerLoadTask(target, region);
        currentLoadTask = task;
        //
        // Let it run for second, if no other MarkerLoadTask was instantiated,
        // then run it (avoid running MarkerLoadTasks too often)
        //
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Only the most recently created task runs. Any task replaced within the
                // one-second delay, or cleared by unregisterReceivers, is dropped. Each refresh
                // makes a new task because an AsyncTask can execute only once.
                if (currentLoadTask != null && task != null && currentLoadTask == task) {

                    final ExecutorService executor = Life360Application.getExecutor();
                    // executeOnExecutor on a shut-down ExecutorService throws
                    // RejectedExecutionException, so the load is skipped instead.
                    if (!executor.isShutdown())
                        task.executeOnExecutor(executor);
                }
            }
        }, 1000);
    }

    /**
     * This method updates the visibility of a marker according to the its proximity with either
     * one of your family members or a place in the active circle.
     */
    private void updateMarkerVisibility() {
        if (pinsById != null && markersById != null) {
            Marker markerToUpdate;
            for (String hash : pinsById.keySet()) {
                markerToUpdate = markersById.get(hash);
                if (markerToUpdate == null) {
                    continue;
                }
                if (isNearMemberOrPlace(pinsById.get(hash).getPoint())) {
                    if (markerToUpdate.isVisible()) {
                        markerToUpdate.setVisible(false);
                    }
                } else {
                    if (!markerToUpdate.isVisible()) {
                        markerToUpdate.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the given point lies within the bounds around a family member or a place
     * of the active circle, sized for the last zoom level.
     */
    private boolean isNearMemberOrPlace(LatLng latLng) {
        com.miritec.android.core.models.gson.Circle activeCircle = CirclesManager.getInstance(activity).getActiveCircle();
        if(activeCircle != null) {
            double radius = radiusForZoom(lastZoom);
            if (radius > 0) {
                //check members
                for (FamilyMember user : activeCircle.getFamilyMembers()) {
                    LatLng userLatLng = user.getLatLng();
                    if(userLatLng != null && computeBounds(userLatLng, radius).contains(latLng)) {
                        return true;
                    }
                }
                //check places
                Places places = activeCircle.getPlaces();
                if(places != null) {
                    for (Place place : places) {
                        if(computeBounds(place.getPoint(), radius).contains(latLng)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private double radiusForZoom(float zoom) {
        // Each zoom step halves the radius. For example, zoom 1 gives 591657550.5 / 1 / 220 ≈
        // 2,689,352, and zoom 11 gives 591657550.5 / 1024 / 220 ≈ 2626. Before the first refresh
        // lastZoom is -1, which gives four times the zoom-1 value.
        return (591657550.5 / Math.pow(2, (zoom - 1)) / 220);

    }

    /**
     * Computes a bounding box around a center of a circle
     *
     * @param point  the center of the circle
     * @param radius the radius
     * @return the bounding box
     */
    private LatLngBounds computeBounds(LatLng point, double radius) {
        // The center is moved north (heading 0) by radius / 2. Corners radius * sqrt(2) away at
        // headings 225 and 45 then give a square about 2 * radius wide. It reaches 1.5 * radius
        // north of the point and 0.5 * radius south of it. SphericalUtil offsets are in meters.
        LatLng circleCenter = SphericalUtil.computeOffset(point, radius / 2, 0);
        LatLng sw = SphericalUtil.computeOffset(circleCenter, radius * Math.sqrt(2), 225);
        LatLng ne = SphericalUtil.computeOffset(circleCenter, radius * Math.sqrt(2), 45);
        return new LatLngBounds(sw, ne);
    }

    /**
     * Handle the marker click event for this particular marker.
     *
     * @param marker the clicked marker
     * @return true if the click was handled completely; false if other elements should respond
     */
    @Override
    public boolean onMarkerClicked(Marker marker) {
        return false;
    }

    /**
     * Handle a pin click after it has been resolved from the Marker
     *
     * @param clickedPin the pin corresponding to the marker that was clicked
     */
    public abstract void onPinClicked(T clickedPin);

    /**
     * This method is used to create the contents of a info window that opens when a pin in this layer
     * is clicked.
     *
     * @return a view to use in our info window, or null if the default should be used
     */
    @Override
    public View getInfoWindowView(Marker marker) {
        return null;
    }

    /**
     * The icon representing this pin on the map
     *
     * @param pin the pin we need an icon for
     * @return the icon to use for the pin on the map
     */
    public abstract BitmapDescriptor getPinIcon(T pin);

    /**
     * @return the fill color to use in the circle that represents the accuracy of the pin's point
     */
    public int getFillColor() {
        return Color.TRANSPARENT;
    }

    /**
     * @return the minimum zoom level at which this layer will be visible
     */
    public abstract float getMinZoom();

    /**
     * @return true if layer should be visible, false otherwise
     */
    public abstract boolean isEnabled();

    /**
     * The background step builds marker options for pins not yet shown. onPostExecute adds them to
     * the map on the UI thread, then reapplies proximity hiding.
     */
    public class MarkerLoadTask extends AsyncTask<Void, Void, Void> {

        LatLng center;
        VisibleRegion region;
        List<MarkerOptions> markerOptions;
        List<T> pins;

        public MarkerLoadTask(LatLng center, VisibleRegion region) {
            this.center = center;
            this.region = region;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Fetch the pins we should show markers for
            pins = fetchPins(center, region);

            // Loop through all the pins and build markers
            markerOptions = new ArrayList<>();
            // A null result from fetchPins is treated as no pins.
            if (pins == null) {
                pins = new ArrayList<>();
            }

            Iterator<T> iter = pins.iterator();
            while (iter.hasNext()) {
                MapPin pin = iter.next();
                // Pins already shown are removed from the list, so pins stays index-aligned with
                // markerOptions. onPostExecute depends on that, because it pairs pins.get(place)
                // with each option.
                if (!shownPinsById.containsKey(pin.getHash())) {

                    //add the marker
                    MarkerOptions options = new MarkerOptions();
                    options.anchor(0.5f, 0.5f);
                    options.icon(getPinIcon((T) pin));
                    options.position(pin.getPoint());
                    markerOptions.add(options);

                    // The pin is marked shown here on the background thread, before its marker
                    // exists. An overlapping task therefore cannot build the same pin twice.
                    shownPinsById.put(pin.getHash(), (T) pin);

                    //add the circle
                    if (pin.getAccuracy() > 0 && getFillColor() != 0) {

                        // A circle is built only when the pin has a positive accuracy and
                        // getFillColor is overridden to be nonzero.
                        CircleOptions circleOptions = new CircleOptions();
                        circleOptions.center(pin.getPoint());
                        circleOptions.fillColor(getFillColor());
                        circleOptions.radius(pin.getAccuracy());
                        circleOptions.strokeWidth(0);
                        markerOptionsToCircleOptions.put(options, circleOptions);
                    }
                } else {
                    iter.remove();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);

            // A layer disabled while the task ran gets no markers; its pins are released so
            // they are built again once the layer is enabled.
            if (!isEnabled()) {
                for (T pin : pins) {
                    shownPinsById.remove(pin.getHash());
                }
                return;
            }

            // Add all the markers to the map
            int place = 0;
            for (MarkerOptions markerOption : markerOptions) {
                Marker marker = map.addMarker(markerOption);
                // lastZoom is read on the UI thread when the task finishes. If the user zoomed out
                // meanwhile, new markers are added hidden.
                if (lastZoom < minZoom) {
                    marker.setVisible(false);
                }
                markersById.put(marker.getId(), marker);
                pinsById.put(marker.getId(), pins.get(place));

                CircleOptions circleOptions = markerOptionsToCircleOptions.get(markerOption);
                if (circleOptions != null) {

                    Circle circle = map.addCircle(circleOptions);
                    // A circle takes its marker's visibility at the moment it is added.
                    circle.setVisible(marker.isVisible());
                    circlesById.put(marker.getId(), circle);
                }
                place++;
            }
            if (lastZoom >= minZoom) {
                updateMarkerVisibility();
            }
        }
    }
}
