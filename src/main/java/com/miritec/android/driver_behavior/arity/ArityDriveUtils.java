/*
 * Converts the driving engine's event and trip records (EventDetails, TripSummary) into
 * DriverBehavior model objects, turning mph and miles into SI units and offset-bearing timestamp
 * text into epoch milliseconds. toEvent maps numeric event codes to driver event kinds, with
 * feature flags choosing which codes yield distracted events and whether crash confidence is
 * graded. toTrip builds a Trip whose waypoints may be smoothed by the engine and then thinned by
 * filterPoints, which keeps points matching event locations. handleCrash acts on the crash variant
 * that toEvent set via confidenceLevel. Parse failures are logged and replaced by zero or null
 * rather than thrown.
 */
package com.miritec.android.driver_behavior.arity;

import android.content.Context;

import androidx.core.util.Pair;

import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.GpsPoint;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ArityDriveUtils {

    /**
     * Codes 1 and 2 give hard braking and rapid acceleration, 3 gives speeding with an end
     * location and time, 102 or 10103/10104 give a distracted event depending on a killswitch, and
     * 201 gives a crash event. Any other code returns null, and the shared fields below are filled
     * only for a non-null result.
     */
    public static DriverBehavior.DriverEvent toEvent(Context context, EventDetails eventDetails) {
        DriverBehavior.DriverEvent driverEvent;
        int type = eventDetails.getType();
        switch (type) {
            case 1:
                DriverBehavior.DriverEvent hardBrakingEvent = new DriverBehavior.DriverEvent();
                hardBrakingEvent.setEventType(DriverBehavior.EventType.HARD_BRAKING);
                // Beta builds only; the speed change is sent unconverted, before the m/s
                // conversion applied further down.
                if (AppConfig.isBetaBuild(context)) {
                    MetricsApi.trackEvent(context, "dvb-arity-event", "type", DriverBehavior.EventType.HARD_BRAKING, "speed_change", Double.valueOf(eventDetails.getSpeedChange()));
                }
                driverEvent = hardBrakingEvent;
                break;
            case 2:
                DriverBehavior.DriverEvent accelerationEvent = new DriverBehavior.DriverEvent();
                accelerationEvent.setEventType(DriverBehavior.EventType.RAPID_ACCELERATION);
                if (AppConfig.isBetaBuild(context)) {
                    MetricsApi.trackEvent(context, "dvb-arity-event", "type", DriverBehavior.EventType.RAPID_ACCELERATION, "speed_change", Double.valueOf(eventDetails.getSpeedChange()));
                }
                driverEvent = accelerationEvent;
                break;
            case 3:
                DriverBehavior.TripEndedEvent speedingEvent = new DriverBehavior.TripEndedEvent();
                speedingEvent.setEventType(DriverBehavior.EventType.SPEEDING);
                speedingEvent.setEndLocation(parseLocation(context, eventDetails.getEndLocation()));
                speedingEvent.setEndTime(parseTimestamp(context, eventDetails.getEndTimestamp()));
                driverEvent = speedingEvent;
                break;
            case 102:
                // The killswitch selects which kind of phone usage event is reported
                if (Features.isEnabledForAnyCircle(context, "dvbArityPhoneUsageTimeWindowKillswitch")) {
                    DriverBehavior.TripEndedEvent distractedEvent = new DriverBehavior.TripEndedEvent();
                    distractedEvent.setEventType(DriverBehavior.EventType.DISTRACTED);
                    distractedEvent.setEndLocation(parseLocation(context, eventDetails.getEndLocation()));
                    distractedEvent.setEndTime(parseTimestamp(context, eventDetails.getEndTimestamp()));
                    driverEvent = distractedEvent;
                } else {
                    driverEvent = null;
                }
                break;
            case 201:
                DriverBehavior.CrashEvent crashEvent = new DriverBehavior.CrashEvent();
                // The variant is 1, 0 or -1 from confidenceLevel; handleCrash acts only on 1 and
                // 0.
                crashEvent.setVariant(confidenceLevel(context, eventDetails));
                crashEvent.setConfidence(eventDetails.getConfidence());
                driverEvent = crashEvent;
                break;
            case 10103:
            case 10104:
                // This is the inverse of the check for code 102: with the killswitch on, only 102
                // yields distracted events, and with it off, only 10103/10104 do.
                if (!Features.isEnabledForAnyCircle(context, "dvbArityPhoneUsageTimeWindowKillswitch")) {
                    DriverBehavior.TripEndedEvent distractedEvent = new DriverBehavior.TripEndedEvent();
                    distractedEvent.setEventType(DriverBehavior.EventType.DISTRACTED);
                    distractedEvent.setEndLocation(parseLocation(context, eventDetails.getEndLocation()));
                    distractedEvent.setEndTime(parseTimestamp(context, eventDetails.getEndTimestamp()));
                    driverEvent = distractedEvent;
                } else {
                    driverEvent = null;
                }
                break;
            default:
                driverEvent = null;
                break;
        }
        if (driverEvent != null) {
            // The id is the start time in milliseconds as text. Two events starting in the same
            // second get the same id, and a parse failure gives timestamp 0 and id "0".
            driverEvent.setTimestamp(parseTimestamp(context, eventDetails.getStartTimestamp()));
            driverEvent.setId(Long.toString(driverEvent.getTimestamp()));
            driverEvent.setLocation(parseLocation(context, eventDetails.getStartLocation()));
            // The trip id comes from the event's note field.
            driverEvent.setTripId(eventDetails.getNote());
            driverEvent.setSpeed(mphToMetersPerSecond(eventDetails.getSampleSpeed()));
            driverEvent.setSpeedChange(mphToMetersPerSecond(eventDetails.getSpeedChange()));
        }
        return driverEvent;
    }

    /**
     * Returns 1 when confidence reaches P3, else 0 when it reaches P2, else -1. With the
     * confidence killswitch on, it always returns -1. With default thresholds of 1.0, a confidence
     * of 0.95 gives -1. With P3 set to 80 and P2 to 50, 0.95 gives 1 and 0.6 gives 0.
     */
    private static int confidenceLevel(Context context, EventDetails eventDetails) {
        if (!Features.isEnabledForAnyCircle(context, "dvbArityConfidenceKillswitch")) {
            if (eventDetails.getConfidence() >= getP3Threshold(context)) {
                return 1;
            }
            if (eventDetails.getConfidence() >= getP2Threshold(context)) {
                return 0;
            }
        }
        return -1;
    }

    public static float getP1Threshold(Context context) {
        // The feature holds a whole percent, so 40 becomes 0.4. Zero or a negative value falls
        // back to 0.4.
        int percent = Features.get(context, "dvbArityP1", null);
        return percent > 0 ? percent / 100.0f : 0.4f;
    }

    private static float getP2Threshold(Context context) {
        // Same percent scheme; an unset or non-positive value gives 1.0, which only a confidence
        // of at least 1.0 can reach.
        int percent = Features.get(context, "dvbArityP2Android", null);
        return percent > 0 ? percent / 100.0f : 1.0f;
    }

    private static float getP3Threshold(Context context) {
        int percent = Features.get(context, "dvbArityP3Android", null);
        return percent > 0 ? percent / 100.0f : 1.0f;
    }

    /**
     * Splits at the first comma into latitude and longitude, so "37.7,-122.4" gives (37.7, -122.4)
     * with a fixed accuracy of 50.0. Null or comma-free text gives null, and an unparsable half
     * becomes 0.0.
     */
    public static DriverBehavior.Location parseLocation(Context context, String locationText) {
        if (locationText == null) {
            return null;
        }
        int commaIndex = locationText.indexOf(",");
        if (commaIndex != -1) {
            return new DriverBehavior.Location(parseCoordinate(context, locationText.substring(0, commaIndex)), parseCoordinate(context, locationText.substring(commaIndex + 1)), 50.0d);
        }
        return null;
    }

    private static double parseCoordinate(Context context, String coordinateText) {
        try {
            // Trimming lets text with a space after the comma parse. A NumberFormatException is
            // logged and yields 0.0.
            return Double.parseDouble(coordinateText.trim());
        } catch (NumberFormatException e) {
            FileLoggerApi.logMessage(context, "ArityDriveSdkUtils", e.getMessage());
            return 0.0d;
        }
    }

    public static long parseTimestamp(Context context, String timestampText) {
        try {
            // A fresh SimpleDateFormat is built per call because that class is not thread-safe.
            // The zone comes from the offset in the text, and a ParseException is logged and
            // returns 0.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").parse(timestampText).getTime();
        } catch (ParseException e) {
            FileLoggerApi.logMessage(context, "ArityDriveSdkUtils", e.getMessage());
            return 0L;
        }
    }

    /**
     * Built from the trip's end time and the location read by getTripEndLocation().
     */
    public static DriverBehavior.TripEndEvent toSpeedSample(Context context, TripSummary tripSummary) {
        DriverBehavior.TripEndEvent tripEndEvent = new DriverBehavior.TripEndEvent();
        tripEndEvent.setTimestamp(parseTimestamp(context, tripSummary.getTripEndTime()));
        // The id is the end time in milliseconds as text, the same scheme toEvent uses.
        tripEndEvent.setId(Long.toString(tripEndEvent.getTimestamp()));
        tripEndEvent.setLocation(parseLocation(context, tripSummary.getTripEndLocation()));
        tripEndEvent.setTripId(tripSummary.getTripId());
        return tripEndEvent;
    }

    /**
     * Speeds and distance are converted to SI units. The waypoint source is chosen by flags:
     * engine smoothing through getFilteredTrips unless the smoothing killswitch is on. With trip
     * optimizations enabled, that result is further simplified by filterPoints.
     */
    public static DriverBehavior.Trip toTrip(Context context, TripSummary tripSummary, List<DriverBehavior.DriverEvent> events) {
        List<GpsPoint> points;
        DriverBehavior.Trip trip = new DriverBehavior.Trip();
        trip.setId(tripSummary.getTripId());
        trip.setTopSpeed(mphToMetersPerSecond(tripSummary.getMaxSpeed()));
        trip.setAverageSpeed(mphToMetersPerSecond(tripSummary.getAverageSpeed()));
        trip.setDistance(milesToMeters(tripSummary.getDistance()));
        trip.setStartTime(parseTimestamp(context, tripSummary.getTripStartTime()));
        trip.setEndTime(parseTimestamp(context, tripSummary.getTripEndTime()));
        if (Features.isEnabledForAnyCircle(context, "dvbArityTripOptimizations")) {
            if (!Features.isEnabledForAnyCircle(context, "dvbTripSmoothingKillswitch")) {
                try {
                    // Any exception from the engine is logged, reported silently and replaced by
                    // the raw geo points, so a trip is still produced.
                    points = DrivingEngineManager.getInstance().getFilteredTrips(tripSummary);
                } catch (Exception e) {
                    FileLoggerApi.logMessage(context, "ArityDriveSdkUtils", stackTraceOf(e));
                    Life360SilentException.report(e);
                    points = tripSummary.getGeoPoints();
                }
            } else {
                points = tripSummary.getGeoPoints();
            }
            // A tolerance of 5.0 is compared against UnitConverter.distanceFromPointToLine
            // results. The events let points at event locations survive simplification.
            List<GpsPoint> filteredPoints = filterPoints(points, events, 5.0d);
            if (Features.isEnabledForAnyCircle(context, "dvbArityTripOptimizationLogs")) {
                int unfilteredSize = points != null ? points.size() : 0;
                int filteredSize = filteredPoints != null ? filteredPoints.size() : 0;
                // Logs both counts and both point lists as JSON; numFiltered is unfiltered minus
                // filtered, so 120 and 30 give 90.
                FileLoggerApi.logLongMessage(context, "ArityDriveSdkUtils", "unfilteredSize=" + unfilteredSize + ",filteredSize=" + filteredSize + ",numFiltered=" + (unfilteredSize - filteredSize) + ",unfilteredPoints=" + pointsToJson(points) + ",filteredSize=" + pointsToJson(filteredPoints));
            }
            points = filteredPoints;
        } else if (!Features.isEnabledForAnyCircle(context, "dvbTripSmoothingKillswitch")) {
            try {
                points = DrivingEngineManager.getInstance().getFilteredTrips(tripSummary);
            } catch (Exception e) {
                FileLoggerApi.logMessage(context, "ArityDriveSdkUtils", stackTraceOf(e));
                Life360SilentException.report(e);
                points = tripSummary.getGeoPoints();
            }
        } else {
            points = tripSummary.getGeoPoints();
        }
        // A null point list yields an empty waypoint list rather than null.
        int pointCount = points != null ? points.size() : 0;
        trip.setWaypoints(new ArrayList(pointCount));
        if (pointCount > 0) {
            for (int index = 0; index < pointCount; index++) {
                GpsPoint gpsPoint = points.get(index);
                // Inserting at index 0 reverses the order, so waypoints run from the last point to
                // the first. Each insert shifts the list, making this quadratic in the point
                // count.
                trip.getWaypoints().add(0, new DriverBehavior.Location(gpsPoint.getLatitude(), gpsPoint.getLongitude(), gpsPoint.getAccuracy()));
            }
        }
        trip.setUserMode(DriverBehavior.UserMode.DRIVER);
        trip.setTripType(DriverBehavior.TripType.DRIVE);
        // The SDK name is fixed, and its version is the summary's getDemVersion value.
        trip.setSdk(new DriverBehavior.Sdk("arity", tripSummary.getDemVersion()));
        return trip;
    }

    /**
     * Hand-built JSON for logging; null gives "[]". Commas go between elements but not after the
     * last, so two points give [{...},{...}].
     */
    private static String pointsToJson(List<GpsPoint> list) {
        if (list == null) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int index = 0; index < list.size(); index++) {
            GpsPoint gpsPoint = list.get(index);
            sb.append("{\"lat\":");
            sb.append(gpsPoint.getLatitude());
            sb.append(",");
            sb.append("\"lon\":");
            sb.append(gpsPoint.getLongitude());
            sb.append(",");
            sb.append("\"accuracy\":");
            sb.append(gpsPoint.getAccuracy());
            sb.append("}");
            if (index != list.size() - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Built from the trip's start time and the location read by getTripStartLocation().
     */
    public static DriverBehavior.TripStartEvent toHeadingSample(Context context, TripSummary tripSummary) {
        DriverBehavior.TripStartEvent tripStartEvent = new DriverBehavior.TripStartEvent();
        tripStartEvent.setTimestamp(parseTimestamp(context, tripSummary.getTripStartTime()));
        // The id is the start time in milliseconds as text, matching toSpeedSample and toEvent.
        tripStartEvent.setId(Long.toString(tripStartEvent.getTimestamp()));
        tripStartEvent.setLocation(parseLocation(context, tripSummary.getTripStartLocation()));
        tripStartEvent.setTripId(tripSummary.getTripId());
        return tripStartEvent;
    }

    private static double milesToMeters(double miles) {
        // 1609.34 meters per mile, so 2.5 miles gives 4023.35 m.
        return miles * 1609.34d;
    }

    private static double mphToMetersPerSecond(double mph) {
        // 0.44704 m/s per mph, so 60 mph gives 26.8224 m/s.
        return mph * 0.44704d;
    }

    public static String stackTraceOf(Exception exc) {
        // Caps the trace at 500 characters for log messages.
        return stackTraceOf(exc, 500);
    }

    public static String stackTraceOf(Exception exc, int maxLength) {
        StringWriter stringWriter = new StringWriter();
        exc.printStackTrace(new PrintWriter(stringWriter));
        String trace = stringWriter.toString();
        // A longer trace is cut to maxLength - 3 characters plus "...", so the result is exactly
        // maxLength: 497 plus 3 for the default. For long traces maxLength must be at least 3, or
        // the substring end is negative.
        if (trace.length() > maxLength) {
            return trace.substring(0, maxLength - 3) + "...";
        }
        return trace;
    }

    // Simplifies the route (Douglas-Peucker), keeping points that match an event location
    static List<GpsPoint> filterPoints(List<GpsPoint> list, List<DriverBehavior.DriverEvent> events, double tolerance) {
        int pointCount;
        int eventCount;
        if (list == null) {
            pointCount = 0;
        } else {
            pointCount = list.size();
        }
        // Fewer than three points leave nothing to simplify, so the same list, possibly null, is
        // returned as is.
        if (pointCount < 3) {
            return list;
        }
        // The first and last indices are always kept; the set records every index the
        // simplification keeps.
        HashSet keptIndices = new HashSet();
        keptIndices.add(0);
        int lastIndex = pointCount - 1;
        keptIndices.add(Integer.valueOf(lastIndex));
        // An explicit stack of (start, end) index ranges replaces recursion, so long routes don't
        // deepen the call stack.
        Stack stack = new Stack();
        stack.add(new Pair(0, Integer.valueOf(lastIndex)));
        while (!stack.isEmpty()) {
            Pair segment = (Pair) stack.pop();
            int startIndex = ((Integer) segment.first).intValue();
            int endIndex = ((Integer) segment.second).intValue();
            GpsPoint startPoint = list.get(startIndex);
            GpsPoint endPoint = list.get(endIndex);
            int farthestIndex = -1;
            // Starting at the tolerance means only points strictly farther than it become
            // candidates. If none is, farthestIndex stays -1 and the whole range's interior points
            // are dropped.
            double maxDistance = tolerance;
            for (int index = startIndex + 1; index < endIndex; index++) {
                GpsPoint gpsPoint = list.get(index);
                // Start, candidate and end coordinates are converted from degrees to radians
                // before the distance call.
                double distanceFromPointToLine = UnitConverter.distanceFromPointToLine(Math.toRadians(startPoint.getLatitude()), Math.toRadians(startPoint.getLongitude()), Math.toRadians(gpsPoint.getLatitude()), Math.toRadians(gpsPoint.getLongitude()), Math.toRadians(endPoint.getLatitude()), Math.toRadians(endPoint.getLongitude()));
                if (distanceFromPointToLine > maxDistance) {
                    maxDistance = distanceFromPointToLine;
                    farthestIndex = index;
                }
            }
            if (maxDistance > tolerance) {
                keptIndices.add(Integer.valueOf(farthestIndex));
                // A sub-range is pushed only if it has interior points. Range 0..10 split at 4
                // pushes 0..4 and 4..10, while a split at 1 pushes only 1..10.
                if (farthestIndex - startIndex > 1) {
                    stack.push(new Pair(Integer.valueOf(startIndex), Integer.valueOf(farthestIndex)));
                }
                if (endIndex - farthestIndex > 1) {
                    stack.push(new Pair(Integer.valueOf(farthestIndex), Integer.valueOf(endIndex)));
                }
            }
        }
        if (events == null) {
            eventCount = 0;
        } else {
            eventCount = events.size();
        }
        ArrayList keptPoints = new ArrayList();
        // This second pass keeps the original order. A point dropped by simplification survives if
        // its coordinates exactly equal (==, no tolerance) the location of some event. Events
        // without a location are skipped.
        for (int index = 0; index < pointCount; index++) {
            GpsPoint gpsPoint = list.get(index);
            if (keptIndices.contains(Integer.valueOf(index))) {
                keptPoints.add(gpsPoint);
            } else if (eventCount > 0) {
                boolean matchesEvent;
                int eventIndex = 0;
                while (true) {
                    if (eventIndex >= eventCount) {
                        matchesEvent = false;
                        break;
                    }
                    DriverBehavior.Location location = events.get(eventIndex).getLocation();
                    if (location != null && gpsPoint.getLatitude() == location.latitude && gpsPoint.getLongitude() == location.longitude) {
                        matchesEvent = true;
                        break;
                    }
                    eventIndex++;
                }
                if (matchesEvent) {
                    keptPoints.add(gpsPoint);
                }
            }
        }
        return keptPoints;
    }

    /**
     * Variant 1 always sends the crash event, then handles it with or without detection depending
     * on skuCrashDetection. Variant 0 is never sent and is handled without detection only when
     * skuCrashDetection is off. Variant -1 does nothing, and the flag passed to either handler is
     * always false here.
     */
    public static void handleCrash(final Context context, final DriverBehavior.CrashEvent crashEvent, final String str, CrashEventSender crashEventSender, CrashDetectionHandler crashDetectionHandler) {
        if (crashEvent.getVariant() == 1) {
            crashEventSender.sendCrashEvent(context, str);
            if (Features.isEnabledForAnyCircle(context, "skuCrashDetection")) {
                crashDetectionHandler.handleWithDetection(context, crashEvent, false);
            } else {
                crashDetectionHandler.handleWithoutDetection(context, crashEvent, false);
            }
        } else if (crashEvent.getVariant() == 0 && !Features.isEnabledForAnyCircle(context, "skuCrashDetection")) {
            crashDetectionHandler.handleWithoutDetection(context, crashEvent, false);
        }
    }

    public static String getArityVersion() {
        // Returns the driving engine's version string as reported by DrivingEngineManager.
        return DrivingEngineManager.getVersion();
    }

    /**
     * Callbacks for handleCrash; the skuCrashDetection feature decides which of the two methods
     * runs.
     */
    public interface CrashDetectionHandler {
        void handleWithDetection(Context context, DriverBehavior.CrashEvent crashEvent, boolean flag);

        void handleWithoutDetection(Context context, DriverBehavior.CrashEvent crashEvent, boolean flag);
    }

    /**
     * handleCrash calls this only for variant-1 crashes, passing the string it was given.
     */
    public interface CrashEventSender {
        void sendCrashEvent(Context context, String data);
    }
}
