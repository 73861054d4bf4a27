/*
 * Builds a three-way chooser for the home location: one clickable row for each place of the circle
 * that IotManager names, a current-location button and an add-address button. Each choice goes
 * straight to the hosting activity, and the fragment keeps no state of its own. The
 * current-location path reads the newest last-known fix from the enabled providers, or shows a
 * toast when there is none.
 */
package com.miritec.android.ui.adt;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.iot.IotManager;

/**
 * Asks where the connected home is: one of the circle's places, the phone's current location, or a
 * new address. The choice goes to the hosting activity's HomePlaceCallback.
 */
public class HomePlaceFragment extends Life360Fragment {

    public interface HomePlaceCallback {
        void onHomePlaceIdSelected(String placeId);

        void onHomeLocationSelected(Location location);

        void openAddHomePlace();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adt_home_place, container, false);
        LinearLayout placesList = (LinearLayout) view.findViewById(R.id.places_list);
        // An unknown circle, or one without places, leaves the list empty; the two buttons still
        // work.
        Circle circle = CirclesManager.getInstance(getActivity()).getCircle(IotManager.getCircleId(getActivity()));
        if (circle != null && circle.getPlaces() != null) {
            for (final Place place : circle.getPlaces()) {
                // Each row is inflated without being attached, so it can be set up first and then
                // added with addView.
                TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, placesList, false);
                row.setText(place.getName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener holds its own final place, so it reports that row's place
                        // id.
                        callback().onHomePlaceIdSelected(place.getPid());
                    }
                });
                placesList.addView(row);
            }
        }
        view.findViewById(R.id.use_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = lastKnownLocation();
                if (location == null) {
                    Toast.makeText(getActivity(), R.string.invalid_location, Toast.LENGTH_LONG).show();
                } else {
                    callback().onHomeLocationSelected(location);
                }
            }
        });
        view.findViewById(R.id.add_home_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback().openAddHomePlace();
            }
        });
        return view;
    }

    @Override
    protected String[] getActionListenerList() {
        // Names no actions; invalidateData below is empty to match.
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    private HomePlaceCallback callback() {
        // The cast happens on each call, so a host that does not implement HomePlaceCallback fails
        // only when a choice is made.
        return (HomePlaceCallback) getActivity();
    }

    /**
     * The newest fix any provider holds, or null without one or without the permission.
     */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, so a disabled provider is skipped
            // even if it holds an older fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The later getTime wins: fixes taken at 1000 and 5000 ms leave the 5000 one as
                // best.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException noPermission) {
            // Without location permission, the search gives up entirely, even if a fix was found
            // before the exception.
            return null;
        }
        return best;
    }
}
