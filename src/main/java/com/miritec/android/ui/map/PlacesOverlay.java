/*
 * Draws one pin and one filled radius circle for each place of the active circle and keeps them in
 * step with that circle's place list. refresh reconciles step by step: unchanged places keep their
 * map objects, edited ones are removed and redrawn, new ones are drawn, and ones no longer listed
 * are removed. invalidateData, run for a circle switch or a places update broadcast, removes
 * everything and redraws from scratch. The map keyed by marker id lets info-window callbacks find
 * the place behind a pin and open its zone alert screen.
 */
package com.miritec.android.ui.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.models.gson.Places;
import com.miritec.android.ui.map.base.BaseMapOverlay;
import com.miritec.android.ui.zonealerts.ZoneAlertLauncher;

import java.util.concurrent.ConcurrentHashMap;

public class PlacesOverlay
        extends BaseMapOverlay
{

    /**
     * Maps a place pid to its pin and radius circle; these are the map objects that must be
     * removed when the place goes away.
     */
    private final ConcurrentHashMap<String, Pair<Marker, Circle>> mMarkerHashMap =
            new ConcurrentHashMap<String, Pair<Marker, Circle>>();
    /**
     * Maps a marker id to its place for marker callbacks; each entry is removed together with the
     * matching pid entry above.
     */
    private final ConcurrentHashMap<String, Place> mPlaceHashMap =
            new ConcurrentHashMap<String, Place>();
    /**
     * Pids confirmed during the current refresh; loaded places left out of it are removed in the
     * final sweep.
     */
    private final ConcurrentHashMap<String, Boolean> mActivePlacesMap =
            new ConcurrentHashMap<String, Boolean>();
    private final LayoutInflater mInflater;

    public PlacesOverlay(FragmentActivity activity, GoogleMap map)
    {
        super(activity, map);

        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Locks the same monitor that invalidateData holds, so a refresh on resume can't
        // interleave with a full rebuild.
        synchronized (this)
        {
            refresh();
        }
    }

    @Override
    public boolean onInfoWindowClick(Marker marker)
    {
        Place place = mPlaceHashMap.get(marker.getId());

        // Only pins drawn by this overlay resolve to a place; for any other marker the method
        // returns false.
        if (place != null)
        {
            synchronized (this)
            {
                ZoneAlertLauncher.launch(mActivity, place, CircleStore.getInstance(mActivity).getActiveCircleId());
            }
            return true;
        }
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        View view = null;
        Place place = mPlaceHashMap.get(marker.getId());

        if (place != null)
        {
            view = mInflater.inflate(R.layout.minigeofence_alert, null);

            ((TextView) view.findViewById(R.id.txt_name)).setText(place.getName());
        }
        return view;
    }

    @Override
    public void onMapClick(LatLng arg0)
    {
        // Nothing to do here
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Nothing to do here
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition arg0)
    {
        // Nothing to do here
    }

    public void refresh()
    {
        com.miritec.android.models.gson.Circle circle = CircleStore.getInstance(mActivity).getActiveCircle();

        // With no active circle, nothing changes and any existing pins stay on the map.
        if (circle != null)
        {
            Places places = circle.getPlaces();

            // We need to determine which of the currently loaded places have changed overall.
            // Discard that which has changed and reload.
            mActivePlacesMap.clear();
            for (Place place : places)
            {
                boolean foundChanges = false;

                // Check to see if the loaded place has changed
                for (Place loadedPlace : mPlaceHashMap.values())
                {
                    // Pids are compared ignoring case, then the whole place is compared with
                    // equals to detect edits.
                    if (place.getPid().compareToIgnoreCase(loadedPlace.getPid()) == 0)
                    {
                        if (!place.equals(loadedPlace))
                        {
                            // A change has occurred and we have discovered the
                            // loaded place. Remove it. It will be added below.
                            Pair<Marker, Circle> pair = mMarkerHashMap.remove(loadedPlace.getPid());
                            if (pair != null)
                            {
                                pair.first.remove();
                                pair.second.remove();
                                mPlaceHashMap.remove(pair.first.getId());
                            }
                        }
                        else
                        {
                            mActivePlacesMap.put(loadedPlace.getPid(), true);
                            // foundChanges set to true means an identical loaded place exists, so
                            // no new marker is drawn for it.
                            foundChanges = true;
                            break;
                        }
                    }
                }

                if (!foundChanges)
                {
                    // Add the new place marker
                    createMarkerAndAddToMaps(mMap, place);
                }
            }

            // Go through loaded places and remove those that no longer exist or have changed.
            for (Place loadedPlace : mPlaceHashMap.values())
            {
                // Places drawn earlier in this pass were marked active by
                // createMarkerAndAddToMaps, so only places missing from the circle's list are
                // removed. Example: with A and B loaded and the circle now holding A and C, A is
                // confirmed, C is drawn and B is removed.
                if (mActivePlacesMap.get(loadedPlace.getPid()) == null
                        || !mActivePlacesMap.get(loadedPlace.getPid()))
                {
                    // Remove the place marker
                    Pair<Marker, Circle> pair = mMarkerHashMap.remove(loadedPlace.getPid());
                    if (pair != null)
                    {
                        pair.first.remove();
                        pair.second.remove();
                        // Removing from a map while iterating its values is allowed here, because
                        // ConcurrentHashMap iterators never throw ConcurrentModificationException.
                        mPlaceHashMap.remove(pair.first.getId());
                    }
                }
            }
        }
    }

    @Override
    protected String[] getActionListenerList()
    {
        return new String[] { ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".UpdateService.ACTION_ACTIVE_PLACES_UPDATED" };
    }

    /**
     * Either broadcast triggers the same full rebuild: every pin and circle is removed and both
     * lookup maps are emptied before refresh redraws all places. mActivePlacesMap is left for
     * refresh to clear.
     */
    @Override
    protected synchronized void invalidateData(Intent intent)
    {
        // Clear all markers
        for (Pair<Marker, Circle> pair : mMarkerHashMap.values())
        {
            pair.first.remove();
            pair.second.remove();
        }
        mMarkerHashMap.clear();
        mPlaceHashMap.clear();

        // Add markers back
        refresh();
    }

    /**
     * Creates a new marker and radius circle for the specified place and adds them
     * to the maps.
     *
     * @param place The place.
     */
    private void createMarkerAndAddToMaps(GoogleMap map, Place place)
    {
        // create marker pin
        MarkerOptions options = new MarkerOptions();
        // Horizontally centered and 89% of the way down the icon, so that point of the pin image
        // sits on the place.
        options.anchor(0.5F, 0.89F);
        options.position(place.getPoint());
        options.visible(true);
        options.draggable(false);
        options.icon(getPlaceDescriptor(place.getType(mActivity.getResources())));

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(place.getPoint());
        circleOptions.fillColor(mActivity.getResources().getColor(R.color.grape_primary_transparent));
        // The radius comes from the place, in meters as map circles take it; a zero stroke width
        // draws the fill with no outline.
        circleOptions.radius(place.getRadius());
        circleOptions.strokeWidth(0.0f);

        Circle circle = map.addCircle(circleOptions);
        Marker marker = map.addMarker(options);
        // All three maps are filled here. Marking the place active keeps the final sweep in
        // refresh from removing it.
        mMarkerHashMap.put(place.getPid(), new Pair<>(marker, circle));
        mPlaceHashMap.put(marker.getId(), place);
        mActivePlacesMap.put(place.getPid(), true);
    }

    /**
     * Types without their own drawable, OTHER among them, get the generic place pin.
     */
    public static BitmapDescriptor getPlaceDescriptor(Place.Type type)
    {
        BitmapDescriptor pinBitmap = null;
        switch (type)
        {
            case HOME: pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.places_map_icon_home); break;
            case WORK: pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.places_map_icon_work); break;
            case SHOP: pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.places_map_icon_shop); break;
            case PARK: pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.places_map_icon_park); break;
            case PLAY: pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.places_map_icon_play); break;
            case SCHOOL: pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.places_map_icon_school); break;
            default: pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.places_map_icon_other); break;
        }
        return pinBitmap;
    }
}
