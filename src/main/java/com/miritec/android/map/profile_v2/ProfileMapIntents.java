package com.miritec.android.map.profile_v2;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.history.HistoryRecord;

import java.util.List;

/**
 * Drive summary intents and the drawing of a drive's route on a profile map.
 */
public class ProfileMapIntents {

    /**
     * The notification intent for a finished drive: the drive's details over the member's map.
     */
    public static PendingIntent createTripSummaryIntent(Context context, String memberId, String circleId, String tripId) {
        return DriveDetailedActivity.createDetailsPendingIntent(context, memberId, circleId, tripId);
    }

    /**
     * Adds the drive's waypoints, in recorded order, to the polyline and the camera bounds, and
     * puts the start marker on the first waypoint and the end marker on the last. The history
     * records are left to the caller; they are not drawn when waypoints exist.
     */
    public static void drawDriveRoute(Context context, GoogleMap googleMap, DrivesFromHistory.Drive drive,
                                      List<HistoryRecord> history, LatLngBounds.Builder builder,
                                      PolylineOptions polylineOptions, BitmapDescriptor startOverlay,
                                      BitmapDescriptor endOverlay) {
        List<DriverBehavior.Location> waypoints = drive.waypoints;
        for (int i = 0; i < waypoints.size(); i++) {
            LatLng latLng = waypoints.get(i).toLatLng();
            polylineOptions.add(latLng);
            builder.include(latLng);
            if (i == 0 || i == waypoints.size() - 1) {
                googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(i == 0 ? startOverlay : endOverlay));
            }
        }
    }
}
