/*
 * Draws each place of the active circle as a centred icon marker with a filled circle of its
 * radius, and opens place details when a marker is tapped. syncPlaceMarkers compares the circle's
 * places against what is on the map: unchanged places keep their markers, changed ones are redrawn
 * and removed ones are deleted. A circle switch or places update instead wipes every marker and
 * redraws them all. When enabled, a long press opens an add-place dialog whose address is filled
 * in by reverse geocoding after it appears.
 */
package com.miritec.android.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.GeocodeResponse;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.map.base.MapLayer;
import com.miritec.android.places.PlaceDetailsActivity;
import com.miritec.android.places.PlaceEditActivity;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.ui.ListDialogBuilder;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A google maps marker manager that is responsible for managing/displaying place markers.
 */
public class PlacesOverlay extends MapLayer {
    /**
     * Map objects keyed by place id. Each entry's marker and circle are added and removed
     * together.
     */
    private final ConcurrentHashMap<String, androidx.core.util.Pair<Marker, Circle>> markersByPid
            = new ConcurrentHashMap<String, androidx.core.util.Pair<Marker, Circle>>();
    /**
     * Places keyed by marker id, so click and info-window callbacks can map a marker back to its
     * place.
     */
    private final ConcurrentHashMap<String, Place> placesById
            = new ConcurrentHashMap<String, Place>();
    /**
     * Scratch table for syncPlaceMarkers. A place id mapped to true survives the final removal
     * pass.
     */
    private final ConcurrentHashMap<String, Boolean> placeVisibility
            = new ConcurrentHashMap<String, Boolean>();

    private final LayoutInflater layoutInflater;

    public PlacesOverlay(androidx.fragment.app.FragmentActivity activity, GoogleMap map) {
        super(activity, map);
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        //Load place marks.
        synchronized (this) {
            // Holds the same lock as onPrimaryReceive, so a broadcast rebuild cannot run during
            // this first sync.
            syncPlaceMarkers();
        }
    }

    @Override
    public boolean onMarkerClicked(Marker marker) {
        // Markers that are not in placesById return false.
        final Place place = placesById.get(marker.getId());
        if (place != null) {
            synchronized (this) {
                String circleId = CirclesManager.getInstance(activity).getActiveCircleId();

                // An empty string is passed when the place has no specified address.
                String addr = "";
                if (place.isAddressSpecified()) {
                    addr = place.getAddress();
                }
                PlaceInfo placeInfo = new PlaceInfo(place.getPid(), "l",
                        place.getPid(), place.getOwnerUserId(), place.getName(), addr, place.getLatitude(),
                        place.getLongitude(), place.getRadius(), "g",
                        null, -1, null);

                PlaceDetailsActivity.start(activity, 0,
                        placeInfo, circleId);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMapLongPress(final LatLng latLng) {
        // Long press does nothing unless the mapShortcut feature value is exactly 1.
        if (Features.get(activity, "mapShortcut") == 1) {
            showAddPlaceDialog(latLng);
            Metrics.logEvent("map-long-click");
        }
    }

    public void showAddPlaceDialog(final LatLng latLng) {
        ListDialogBuilder dialog = new ListDialogBuilder(activity);

        dialog.setTitle(R.string.dropped_a_pin);
        dialog.setMessage(com.miritec.inapppurchase.R.string.getting_address);
        dialog.addButton(R.string.add_place, new ListDialogBuilder.ItemClickListener() {
            @Override
            public void onClick() {
                com.miritec.android.core.models.gson.Circle activeCircle = CirclesManager.getInstance(activity).getActiveCircle();
                // Circles that cannot take another place get the premium upsell dialog instead of
                // the place editor.
                if (!activeCircle.canAddPlace(activity)) {
                    PremiumUpsellHookDialog.newInstance(PremiumUpsellHookDialog.PremiumPromoType.PLACES,
                            "places-pillar-premium-show",
                            "places-pillar-premium-click",
                            "places-pillar-premium-click-trial").show(activity);
                } else {
                    String circleId = CirclesManager.getInstance(activity).getActiveCircleId();

                    PlaceEditActivity.startNewPlaceAtPin(activity,
                            0, null, null, circleId, latLng);
                    Metrics.logEvent("map-add-place");
                }
            }
        });
        dialog.addButton(R.string.btn_cancel, null);

        // The dialog is shown before geocoding starts, so it first shows the placeholder message
        // and is updated when a callback arrives.
        final AlertDialog dialogView = dialog.show();

        GoogleApiHelper.reverseGeocode(activity, latLng.latitude, latLng.longitude, new GoogleApiHelper.GeocodeCallback() {
            @Override
            public void onResponse(Address address) {
                // A null address leaves the placeholder in place; only onError switches to the
                // unknown-address text.
                if (address != null) {
                    dialogView.setMessage(GeocodeResponse.getAddressString(address));
                }
            }

            @Override
            public void onError(String error) {
                L360Log.logError("Places Overlay", "Reverse geocoding failed, error: " + error);
                dialogView.setMessage(activity.getResources().getString(com.miritec.inapppurchase.R.string.unknown_address));
            }
        });


    }

    @Override
    public void onCameraChanged(CameraPosition cameraPosition) {
    }

    @Override
    public View getInfoWindowView(Marker marker) {
        View view = null;
        Place place = placesById.get(marker.getId());
        if (place != null) {
            view = layoutInflater.inflate(R.layout.minigeofence_alert, null);
            TextView titleView = (TextView) view.findViewById(R.id.txt_name);
            titleView.setText(place.getName());
        }
        return view;
    }

    public void syncPlaceMarkers() {
        // Remove orphaned/changed markers
        com.miritec.android.core.models.gson.Circle currentCircle = CirclesManager.getInstance(activity).getActiveCircle();
        if (currentCircle != null) {
            Places places = currentCircle.getPlaces();

            // Cleared first, so only places confirmed or added during this pass count as visible.
            placeVisibility.clear();
            for (Place newPlace : places) {
                boolean foundExactMatch = false;

                for (Place oldPlace : placesById.values()) {
                    // Ids are compared ignoring case, while markersByPid is keyed by the exact id
                    // string. Removing from placesById during this loop is allowed because
                    // ConcurrentHashMap iterators are weakly consistent.
                    if (newPlace.getPid().compareToIgnoreCase(oldPlace.getPid()) == 0) {
                        // An equal place keeps its marker. A place with the same id but different
                        // fields has its old marker and circle removed, and because
                        // foundExactMatch stays false it is redrawn below.
                        if (newPlace.equals(oldPlace)) {
                            // mark for re-show
                            placeVisibility.put(oldPlace.getPid(), true);
                            foundExactMatch = true;
                            break;
                        } else {
                            // find the old marker and circle and remove them from the map
                            androidx.core.util.Pair<Marker, Circle> mapMarkers
                                    = markersByPid.remove(oldPlace.getPid());
                            if (mapMarkers != null) {
                                mapMarkers.first.remove();
                                mapMarkers.second.remove();
                                placesById.remove(mapMarkers.first.getId());
                            }
                        }
                    }
                }

                // Example: the map holds A and B, and the circle now has A, a changed B and a new
                // C. A is kept, the old B is removed and redrawn, and C is added.
                if (!foundExactMatch) {
                    // place not found, add it
                    addPlaceMarker(map, newPlace);
                }
            }

            // Any place without a true visibility entry is no longer in the circle and is removed.
            // In the example above, a place D still on the map would be removed here.
            for (Place place : placesById.values()) {
                if ((placeVisibility.get(place.getPid()) == null)
                        || (placeVisibility.get(place.getPid()) != true)) {

                    // find the old marker and circle and remove them from the map
                    androidx.core.util.Pair<Marker, Circle> mapMarkers
                            = markersByPid.remove(place.getPid());
                    if (mapMarkers != null) {
                        mapMarkers.first.remove();
                        mapMarkers.second.remove();
                        placesById.remove(mapMarkers.first.getId());
                    }
                }
            }
        }
    }

    @Override
    protected String[] getPrimaryActions() {
        return new String[]{
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".UpdateService.ACTION_ACTIVE_PLACES_UPDATED"
        };
    }

    @Override
    protected synchronized void onPrimaryReceive(Intent intent) {
        // Full rebuild: every marker and circle is removed and both maps are emptied, so the
        // following sync adds every place fresh.
        for (androidx.core.util.Pair<Marker, Circle> mapMarkers
                : markersByPid.values()) {
            mapMarkers.first.remove();
            mapMarkers.second.remove();
        }

        markersByPid.clear();
        placesById.clear();

        syncPlaceMarkers();
    }

    @Override
    protected String[] getSecondaryActions() {
        return new String[0];
    }

    @Override
    protected void onSecondaryReceive(Intent intent) {

    }

    private void addPlaceMarker(GoogleMap map, Place place) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(place.getPoint());
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(Place.getPlaceMapIcon(place.getType(activity.getResources()))));
        // Anchoring at the centre places the icon in the middle of its radius circle.
        markerOptions.anchor(0.5f, 0.5f);

        final CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(place.getPoint());
        circleOptions.fillColor(activity.getResources()
                .getColor(R.color.grape_primary_transparent));
        circleOptions.radius(place.getRadius());
        circleOptions.strokeWidth(0f);

        Circle circle = map.addCircle(circleOptions);
        Marker marker = map.addMarker(markerOptions);
        // All three tables are filled here, so a place added during a sync survives that sync's
        // removal pass.
        markersByPid.put(place.getPid(), new androidx.core.util.Pair<Marker, Circle>(marker, circle));
        placesById.put(marker.getId(), place);
        placeVisibility.put(place.getPid(), true);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
