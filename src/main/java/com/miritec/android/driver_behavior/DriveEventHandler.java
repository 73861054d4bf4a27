/*
 * Adapts the Gallevo SDK's callbacks into the app's DriverBehavior model and passes each result to
 * the listener from DriverBehaviorService.getSdkListener(). Each handler builds its event from the
 * SDK object's fields and dispatches it at once, and no state is kept between calls. A drive end
 * produces a Trip and a one-item list holding its TripEndEvent, reported through two listener
 * calls in a fixed order.
 */
package com.miritec.android.driver_behavior;

import android.content.Context;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.LocationPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Gallevo SDK's drive start, drive end and accident callbacks into DriverBehavior
 * events and hands them to the app's driver-behaviour listener, as the Arity bridge does.
 */
public class DriveEventHandler {

    private static final String VENDOR = "gallevo";

    public static void handleDriveStart(Context context, DriveStartInfo info) {
        DriverBehavior.TripStartEvent event = new DriverBehavior.TripStartEvent();
        event.setTripId(info.driveId);
        event.setTimestamp(info.startTimeMillis);
        // The id is the start time in milliseconds as a decimal string, so 12345 becomes "12345".
        // Two starts in the same millisecond get the same id.
        event.setId(Long.toString(info.startTimeMillis));
        event.setLocation(toLocation(info.startLocation));
        DriverBehaviorService.getSdkListener().onTripStarted(context, event);
    }

    public static void handleDriveEnd(Context context, DriveInfo info) {
        DriverBehavior.Trip trip = new DriverBehavior.Trip();
        trip.setId(info.driveId);
        trip.setStartTime(info.startTimeMillis);
        trip.setEndTime(info.endTimeMillis);
        trip.setDistance(info.distanceMeters);
        trip.setAverageSpeed(info.averageSpeed);
        trip.setTopSpeed(info.maxSpeed);
        List<DriverBehavior.Location> waypoints = new ArrayList<>();
        // A null waypoint list becomes an empty one, and a null point becomes a null entry through
        // toLocation.
        if (info.waypoints != null) {
            for (LocationPoint point : info.waypoints) {
                waypoints.add(toLocation(point));
            }
        }
        trip.setWaypoints(waypoints);
        trip.setUserMode(DriverBehavior.UserMode.DRIVER);
        // A drive the SDK marks invalid is still reported, typed INVALID rather than dropped.
        trip.setTripType(info.isValid ? DriverBehavior.TripType.DRIVE : DriverBehavior.TripType.INVALID);
        trip.setSdk(new DriverBehavior.Sdk(VENDOR, null));

        List<DriverBehavior.DriverEvent> events = new ArrayList<>();
        DriverBehavior.TripEndEvent end = new DriverBehavior.TripEndEvent();
        end.setTripId(info.driveId);
        end.setTimestamp(info.endTimeMillis);
        end.setId(Long.toString(info.endTimeMillis));
        // The end location is the last waypoint. With no waypoints it is null.
        end.setLocation(waypoints.isEmpty() ? null : waypoints.get(waypoints.size() - 1));
        events.add(end);

        DriverBehavior.EventCallback callback = DriverBehaviorService.getSdkListener();
        // onTripEnded is called before onTripEndedWithEvents, and both receive the same Trip
        // object.
        callback.onTripEnded(context, trip);
        callback.onTripEndedWithEvents(context, trip, events);
    }

    /**
     * A high-confidence accident is reported as variant 1, a low-confidence one as variant 0.
     */
    public static void handleAccident(Context context, AccidentInfo info) {
        DriverBehavior.CrashEvent crash = new DriverBehavior.CrashEvent();
        crash.setId(info.accidentId);
        crash.setTripId(info.driveId);
        crash.setTimestamp(info.timestampMillis);
        crash.setLocation(toLocation(info.location));
        boolean high = info.confidence == GallevoAccidentConfidence.HIGH;
        crash.setVariant(high ? 1 : 0);
        // Any confidence other than HIGH counts as low, giving variant 0 and confidence 0.5.
        crash.setConfidence(high ? 1.0f : 0.5f);
        DriverBehaviorService.getSdkListener().onCrashDetected(context, crash);
    }

    private static DriverBehavior.Location toLocation(LocationPoint point) {
        // Only latitude and longitude are carried over, and the third argument is fixed at 0.0.
        return point == null ? null : new DriverBehavior.Location(point.latitude, point.longitude, 0.0d);
    }
}
