/*
 * Static helpers for a trip screen: drawing one drive on a GoogleMap and opening the transit
 * detail activity in four ways. drawTripRoute passes null icons to drawTripRouteWithIcons, which
 * then falls back to drawable defaults. The drawing method only fills the caller's polyline
 * options and bounds builder and adds two markers. The caller must add the polyline to the map and
 * use the bounds itself. The open helpers differ only in which TransitDetailViewModel constructor
 * they use and which TransitDetailActivity entry point they call.
 */
package com.miritec.android.map.profile_v2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailActivity;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailViewModel;
import com.miritec.android.shared.utils.MiscUtils;

import java.util.List;

public class TripMapHelper {

    /**
     * Shortcut for callers with no custom icons; both markers use the default drawables.
     */
    public static void drawTripRoute(Context context, GoogleMap map, DrivesFromHistory.Drive d, List<HistoryRecord> history,
                                     LatLngBounds.Builder bounds, PolylineOptions route) {
        drawTripRouteWithIcons(context, map, d, history, bounds, route, null, null);
    }

    public static void drawTripRouteWithIcons(
            Context context, GoogleMap map, DrivesFromHistory.Drive d, List<HistoryRecord> history,
            LatLngBounds.Builder bounds, PolylineOptions route, BitmapDescriptor startIcon, BitmapDescriptor endIcon) {

        // how should start and end marker look?
        if (startIcon == null)
            startIcon = BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(context, R.drawable.trip_start_marker));

        // A caller-supplied descriptor is used as given. The end default is decoded straight from
        // a resource, while the start default goes through MiscUtils.drawableToBitmap.
        if (endIcon == null)
            endIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_map_pin));

        // mark start point with fixed icon
        List<DriverBehavior.Location> wpts = d.waypoints;
        // Each waypoint is appended in list order to both route and bounds. The waypoint list must
        // not be empty, because its last element is read by index after the loop.
        for (int i=0 ; i < wpts.size(); i++) {
            DriverBehavior.Location loc = wpts.get(i);
            LatLng pt = new LatLng(loc.latitude, loc.longitude);
            route.add(pt);
            bounds.include(pt);

            // Only index 0 gets a marker inside the loop, and it uses endIcon. The other marker is
            // added after the loop with startIcon.
            if (i == 0) {
                map.addMarker(new MarkerOptions()
                        .position(pt)
                        .anchor(0.5f, 0.5f)
                        .icon(endIcon));
            }
        }

        // mark stop point also with fixed icon
        DriverBehavior.Location endLoc = wpts.get(wpts.size() - 1);
        LatLng endCoordinates = new LatLng(endLoc.latitude, endLoc.longitude);
        // History is joined onto the route only when its last entry starts before the drive does.
        // History must hold at least one entry for this read.
        if (history.get(history.size() - 1).getStartTime() < d.getStartTime()) {
            HistoryRecord lastHr = null;
            for (int i = 0 ; i < history.size(); i++) {
                lastHr = history.get(i);
                // Only entries ending before the drive start add points, but lastHr is set on
                // every pass, so after the loop it is the final entry. Example: the drive starts
                // at 1000 and entries end at 500, 900 and 1200, the last starting at 800. The
                // first two points are added, and the marker goes to the third entry's point.
                if (lastHr.getEndTime() < d.getStartTime()) {
                    route.add(lastHr.getPoint());
                    bounds.include(lastHr.getPoint());
                }
            }

            // there was a location
            if (lastHr != null) {
                endCoordinates = lastHr.getPoint();
            }
        }

        map.addMarker(new MarkerOptions()
                .position(endCoordinates)
                .anchor(0.5f, 0.5f)
                .icon(startIcon));
    }

    public static void openTransitDetail(Activity activity, ProfileRecord profile, String circleId, String userId) {
        TransitDetailActivity.startForResult(activity, new TransitDetailViewModel(profile, userId, circleId));
    }

    /**
     * Builds the view model from the trip id with false as its last argument, then opens for
     * result.
     */
    public static void openTransitDetailByIds(Activity activity, String circleId, String userId, String tripId) {
        TransitDetailActivity.startForResult(activity, new TransitDetailViewModel(tripId, userId, circleId, false));
    }

    /**
     * Starts the transit detail with the activity passed as a plain context.
     */
    public static void openTransitDetailInContext(Activity activity, ProfileRecord profile, String circleId, String userId) {
        // Same view model as openTransitDetail, but launched through start rather than
        // startForResult.
        TransitDetailActivity.start(activity, new TransitDetailViewModel(profile, userId, circleId));
    }

    /**
     * Creates the pending intent for opening trip detail view in transit from ids.
     */
    public static PendingIntent createTransitDetailIntent(Context context, String circleId, String userId, String tripId) {
        // Here the view model gets userId, circleId and tripId in that order, with true.
        return TransitDetailActivity.createPendingIntent(context, circleId, userId, new TransitDetailViewModel(userId, circleId, tripId, true));
    }
}
