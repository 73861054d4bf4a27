package com.selrator.coreEngine.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.selrator.coreEngine.InternalConfiguration.DistractedDrivingConfigurationManager;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.model2.EventDetails;
import com.selrator.coreEngine.model2.GpsPoint;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.coreEngine.storage.DataPaths;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.kernel.core.model.ProcessedEvent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

/**
 * This class contains utility methods that are used across the CodeBase.
 */
public class EngineUtils {

    /**
     * One SecureRandom instance is shared by all calls to randomString.
     */
    static SecureRandom random = new SecureRandom();

    /**
     * Round a double to the number of places required
     *
     * @param value  The value to be rounded
     * @param places The number of decimal places required.
     * @return The rounded value
     */
    public static double roundTo(double value, int places) {

        try {
            // This rounds half up at the requested decimal place. For example, 3.14159 with 2
            // places gives 314.159, which rounds to 314 and returns 3.14.
            return Math.round(value * Math.pow(10, places)) / Math.pow(10, places);
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "getDecimalFormat", "Exception :" + e.getLocalizedMessage());
            return value;
        }
    }

    /**
     * Convert a speed in m/s to mph
     *
     * @param speed The speed in meter per second
     * @return The speed converted to miles per hour
     */
    public static float toMph(double speed) {
        // 1 m/s is 2.23694 mph. For example, 10 m/s gives about 22.37 mph.
        return (float) (speed * 2.23694);
    }

    /**
     * Calculate a three dimensional distance between two points using Pythagoras.
     *
     * @param pnt1 A location object
     * @param pnt2 A second location object
     * @return the distance between pnt1 and pnt2
     */
    public static float distance3D(Location pnt1, Location pnt2) {
        float distance = 0;
        // A null first point gives 0.
        if (pnt1 != null) {
            float horizontalDistance = abs(pnt2.distanceTo(pnt1));
            float verticalDistance = abs((float) (pnt2.getAltitude() - pnt1.getAltitude()));

            // This combines ground distance and altitude difference. For example, 30 m across and
            // 40 m up gives 50 m.
            distance = abs((float) sqrt(horizontalDistance * horizontalDistance + verticalDistance * verticalDistance));
        }

        return distance;
    }

    /**
     * Provide a level description of a speed
     *
     * @param speedMph The speed in miles per hour
     * @return 0 - High speed
     * 1 - Medium Speed
     * 2 - Low Speed
     */
    public static int classifySpeed(float speedMph) {
        int eventSpeedLevel;

        // Boundaries: exactly 165 mph is level 1, exactly 65 mph is level 2.
        if (speedMph > 165.0f) {
            eventSpeedLevel = 0;
        } else if (speedMph > 65.0f && speedMph <= 165.0f) {
            eventSpeedLevel = 1;
        } else {
            eventSpeedLevel = 2;
        }

        return eventSpeedLevel;
    }

    /**
     * Extracts the battery level from the supplied Intent.
     *
     * @param intent the Intent that contains the necessary battery information
     * @return The battery level as a percentage in the range 0-100
     */
    public static int batteryLevelFromIntent(Intent intent) {

        int batteryLevel = -1;

        if (intent != null) {
            try {
                int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                // This scales the raw level to a percentage. For example, level 45 with scale 50
                // gives 90. The result stays -1 when the intent is null or reading it throws.
                batteryLevel = (int) (((float) rawLevel / (float) batteryScale) * 100F);
            } catch (Exception e) {
                CoreLogger.logEntry(true, "UTS", "getBatteryLevelFromIntent", "Exception :" + e.getLocalizedMessage());
            }
        } else {
            CoreLogger.logEntry(true, "UTS", "getBatteryLevelFromIntent", "Intent is null");
        }

        return batteryLevel;
    }

    /**
     * Convert a date string to a timestamp
     *
     * @param dateStr     String -  The date string
     * @param pattern     String - The date format
     * @return long The time in epoch or 0 if an exception occurred.
     */
    public static long parseTime(String dateStr, String pattern) {
        // This returns 0 for an empty string or any parse failure, so callers cannot tell those
        // apart from the epoch itself.
        long timestamp = 0;

        if (!TextUtils.isEmpty(dateStr)) {
            SimpleDateFormat dateFormat = createDateFormat(pattern);

            try {
                dateFormat.applyPattern(pattern);
                Date date = dateFormat.parse(dateStr);
                timestamp = date.getTime();
            } catch (Exception e) {
                CoreLogger.logEntry(true, "UTS", "getTimeFromString", "Exception :" + e.getLocalizedMessage());
            }
        }
        return timestamp;
    }


    /**
     * convert EventDetails to EventEx
     *
     * @param event       the event to convert
     * @param eventOutput the event output values, or null for none
     * @return the converted event
     */

    public static ProcessedEvent toEventEx(EventDetails event, float[] eventOutput) {
        ProcessedEvent eventEx = new ProcessedEvent();
        eventEx.setConfidence(event.getConfidence());
        eventEx.setLatitude(event.getLatitude());
        eventEx.setLongitude(event.getLongitude());
        eventEx.setNote(event.getNote());
        eventEx.setGpsSignalStrength(event.getGpsSignalStrength());
        eventEx.setSensorDetectionMethod(event.getSensorDetectionMethod());
        eventEx.setSampleSpeed(event.getSampleSpeed());
        eventEx.setSpeedChange(event.getSpeedChange());
        eventEx.setMilesDriven(event.getMilesDriven());
        eventEx.setStartTimestamp(event.getStartTimestamp());
        eventEx.setEndTimestamp(event.getEndTimestamp());
        eventEx.setStartLocation(event.getStartLocation());
        eventEx.setEndLocation(event.getEndLocation());
        eventEx.setDuration(event.getDuration());
        eventEx.setType(event.getType());
        // A null output array becomes an empty array, so the processed event never carries a null
        // output.
        if (eventOutput != null) {
            eventEx.setEventOutput(eventOutput);
        } else {
            eventEx.setEventOutput(new float[0]);
        }
        return eventEx;
    }

    /**
     * Copy a EventDetails object
     *
     * @param tripEventInfo the trip event object
     * @return a new cloned EventDetails object
     */
    public static EventDetails copyEventInfo(EventDetails tripEventInfo) {
        EventDetails de = new EventDetails();
        // A null input yields a freshly constructed EventDetails rather than null.
        if (tripEventInfo != null) {
            de.setLatitude(tripEventInfo.getLatitude());
            de.setLongitude(tripEventInfo.getLongitude());
            de.setNote(tripEventInfo.getNote());
            de.setGpsSignalStrength(tripEventInfo.getGpsSignalStrength());
            de.setSensorDetectionMethod(tripEventInfo.getSensorDetectionMethod());
            de.setSampleSpeed(tripEventInfo.getSampleSpeed());
            de.setSpeedChange(tripEventInfo.getSpeedChange());
            de.setMilesDriven(tripEventInfo.getMilesDriven());
            de.setStartTimestamp(tripEventInfo.getStartTimestamp());
            de.setEndTimestamp(tripEventInfo.getEndTimestamp());
            de.setStartLocation(tripEventInfo.getStartLocation());
            de.setEndLocation(tripEventInfo.getEndLocation());
            de.setDuration(tripEventInfo.getDuration());
            de.setType(tripEventInfo.getType());
            // A confidence of zero or below is normalised to -1, as in fromPhoneEventInZone.
            de.setConfidence(tripEventInfo.getConfidence() > 0 ? tripEventInfo.getConfidence() : -1);
        }

        return de;
    }

    /**
     * Converts a Phone Activity to a TripEventInfo object
     *
     * @param pe the phone event object
     * @return a new TripEventInfo that matches the phone event
     */
    public static EventDetails fromPhoneEvent(DrivingEvent pe) {
        EventDetails de = new EventDetails();

        // Any exception leaves the remaining fields unset and returns the partly filled object.
        try {
            de.setType(mapActivityType(pe.getEventType()));
            de.setStartTimestamp(formatTime(pe.getStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            de.setEndTimestamp(formatTime(pe.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            de.setStartLocation(pe.getLocation());
            de.setEndLocation(pe.getTag());
            de.setNote(pe.getTripId());
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "convertPhoneEventToTripEventInfo", "Exception: " + e.getLocalizedMessage());
        }

        return de;
    }

    /**
     * Converts a Phone Activity to a TripEventInfo object
     * Also, converts times to given timezone, should be used only when the timezones are different.
     *
     * @param pe the phone event object
     * @param tz the timezone in which to convert the EventDetails start and end time of trip in participant time zone
     * @return a new TripEventInfo that matches the phone event
     */
    public static EventDetails fromPhoneEventInZone(DrivingEvent pe, String tz) {
        EventDetails de = new EventDetails();

        de.setType(mapActivityType(pe.getEventType()));
        de.setGpsSignalStrength(pe.getAccuracy());
        de.setSensorDetectionMethod(pe.getSampleCount());

        // Each numeric field is parsed in its own try block, so one malformed string does not
        // prevent the other fields from being set.
        try {
            if (!TextUtils.isEmpty(pe.getSpeed())) {
                de.setSampleSpeed((float) roundTo(Float.parseFloat(pe.getSpeed()), 2));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "UTS", "convertToTripEventInfo", "Number Format Exception while fetching sampleSpeed :" + e.getLocalizedMessage());
        }

        try {
            if (!TextUtils.isEmpty(pe.getStartLocation())) {
                de.setLatitude((float) roundTo(Float.parseFloat(pe.getStartLocation()), 2));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "UTS", "convertToTripEventInfo", "Number Format Exception while fetching sampleStartValue :" + e.getLocalizedMessage());
        }

        try {
            if (!TextUtils.isEmpty(pe.getEndLocation())) {
                de.setLongitude(roundTo(Float.parseFloat(pe.getEndLocation()), 2));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "UTS", "convertToTripEventInfo", "Number Format Exception while fetching SampleEndValue:" + e.getLocalizedMessage());
        }

        try {
            if (!TextUtils.isEmpty(pe.getSummary())) {
                // For event type 1 only, the summary value overrides the sample speed set above.
                if (pe.getEventType() == 1) {
                    de.setSampleSpeed((float) roundTo(Float.parseFloat(pe.getSummary()), 2));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, "UTS", "convertToTripEventInfo", "Number Format Exception while fetching MaxAverageSpeed:" + e.getLocalizedMessage());
        }
        de.setSpeedChange(pe.getMaxSpeed());
        de.setMilesDriven(pe.getAverageSpeed());

        // The zone IDs are compared ignoring case. Conversion runs only when the requested zone
        // differs from the device default; otherwise the default-zone formatter gives the same
        // result more cheaply.
        if (!(TimeZone.getDefault().getID()).equalsIgnoreCase(tz)) {
            de.setStartTimestamp(formatTimeInZone(pe.getStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", tz));
            // The end timestamp stays unset when the end time is 0 or negative.
            if (pe.getEndTime() > 0) {
                de.setEndTimestamp(formatTimeInZone(pe.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", tz));
            }
        } else {
            de.setStartTimestamp(formatTime(pe.getStartTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            if (pe.getEndTime() > 0) {
                de.setEndTimestamp(formatTime(pe.getEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            }
        }
        de.setStartLocation(pe.getLocation());
        de.setEndLocation(pe.getTag());
        // The distance is divided by 1000 and stored as the duration. For example, 2500 becomes
        // 2.5.
        de.setDuration(pe.getDistance() / 1000D);
        de.setNote(pe.getTripId());
        // A confidence of zero or below is stored as -1.
        de.setConfidence(pe.getConfidence() > 0 ? pe.getConfidence() : -1);

        return de;
    }

    /**
     * Create a copy of a TripSummary object
     *
     * @param trip TripSummary
     * @return a cloned TripSummary object
     */
    public static TripSummary copyTripInfo(TripSummary trip) {
        TripSummary compTrip = new TripSummary();

        if (trip != null) {
            compTrip.setMemberDeviceId(trip.getMemberDeviceId());
            compTrip.setTripId(trip.getTripId());
            compTrip.setTripStartTime(trip.getTripStartTime());
            compTrip.setTripEndTime(trip.getTripEndTime());
            compTrip.setTripStartLocation(trip.getTripStartLocation());
            compTrip.setTripEndLocation(trip.getTripEndLocation());
            compTrip.setDistance(trip.getDistance());
            // Duration and idle time are multiplied by 1000 here, so the copy is not
            // field-for-field equal to the source. For example, a duration of 12.5 becomes
            // 12500.0.
            compTrip.setDuration(trip.getDuration() * 1000.0);
            compTrip.setAverageSpeed(trip.getAverageSpeed());
            compTrip.setMaxSpeed(trip.getMaxSpeed());
            compTrip.setIdleTime(trip.getIdleTime() * 1000.0);
            compTrip.setTripTerminateId(trip.getTripTerminateId());
            compTrip.setTripTerminateReason(trip.getTripTerminateReason());
            compTrip.setEventDetails(trip.getEventDetails());
            compTrip.setMilesAtOrOverMaxSpeed(trip.getMilesAtOrOverMaxSpeed());
            compTrip.setGeoPoints(trip.getGeoPoints());
            compTrip.setSpeedingCount(trip.getSpeedingCount());
            compTrip.setBrakingCount(trip.getBrakingCount());
            compTrip.setAccelerationCount(trip.getAccelerationCount());
            compTrip.setTripDistanceHistogram(trip.getTripDistanceHistogram());
            compTrip.setTripRejected(trip.isTripRejected());
            compTrip.setTripRemoveTime(trip.getTripRemoveTime());
            compTrip.setSdkData(trip.getSdkData());
            compTrip.setTripIgnoreTime(trip.getTripIgnoreTime());
            compTrip.setDemVersion(trip.getDemVersion());
            compTrip.setSpeedHistogram(trip.getSpeedHistogram());
            compTrip.setBrakeHistogram(trip.getBrakeHistogram());
            compTrip.setAccelerationHistogram(trip.getAccelerationHistogram());
            compTrip.setBrakeEventsHistogram(trip.getBrakeEventsHistogram());
            compTrip.setAccelerationEventsHistogram(trip.getAccelerationEventsHistogram());
            compTrip.setStartBatteryLevel(trip.getStartBatteryLevel());
            compTrip.setEndBatteryLevel(trip.getEndBatteryLevel());
            compTrip.setPhoneLockCount(trip.getPhoneLockCount());
            compTrip.setPhoneUnlockCount(trip.getPhoneUnlockCount());
            compTrip.setSegments(trip.getSegments());
        }

        return compTrip;
    }

    /**
     * smooth a collection of gps points using a moving average.
     *
     * @param pointList  List of points
     * @param windowSize The moving average window size
     * @return smoothed points
     */
    public static List<GpsPoint> smoothPoints(List<GpsPoint> pointList, int windowSize) {
        ArrayList<GpsPoint> smoothedList = new ArrayList<>();
        double latitudeSum = 0.0;
        double longitudeSum = 0.0;

        // Window rule: the first windowSize - 1 points are copied through unsmoothed. From index
        // windowSize - 1 on, each point becomes the mean of itself and the windowSize - 1 points
        // before it. With windowSize 3, points 0 and 1 pass through, point 2 is the mean of 0..2,
        // and point 3 is the mean of 1..3.
        for (int i = 0; i < pointList.size(); i++) {
            GpsPoint point;
            try {
                // Points without coordinates are filled in from their "lat,lng" string
                if (pointList.get(i).getLatitude() == 0.0 && pointList.get(i).getLongitude() == 0.0) {
                    String latLng = pointList.get(i).getPosition();
                    int commaIndex = latLng.indexOf(",");
                    String latitudeStr = latLng.substring(0, commaIndex);
                    String longitudeStr = latLng.substring(commaIndex + 1, latLng.length());
                    pointList.get(i).setLatitude(Double.valueOf(latitudeStr).doubleValue());
                    pointList.get(i).setLongitude(Double.valueOf(longitudeStr).doubleValue());
                }
                point = pointList.get(i).copy();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // If a copy fails, the caller's list is returned as is, not a partial smoothed
                // list.
                return pointList;
            }

            if (i < windowSize - 1) {
                smoothedList.add(point);
                latitudeSum += point.getLatitude();
                longitudeSum += point.getLongitude();
            } else {
                if (i > windowSize - 1) {
                    // This subtracts the original, unsmoothed point leaving the window. It reads
                    // from pointList, not from the averaged copies, so the sum stays a plain
                    // moving sum.
                    latitudeSum -= pointList.get(i - windowSize).getLatitude();
                    longitudeSum -= pointList.get(i - windowSize).getLongitude();
                }
                latitudeSum += point.getLatitude();
                longitudeSum += point.getLongitude();
                point.setLatitude(latitudeSum / windowSize);
                point.setLongitude(longitudeSum / windowSize);
                point.setPosition(point.getLatitude() + "," + point.getLongitude());
                smoothedList.add(point);
            }
        }
        return smoothedList;
    }

    /**
     * Get a preference from the shared preferences
     *
     * @param context      Android context
     * @param key          the preference key
     * @param defaultValue the value returned when the key is missing; its type selects the preference type
     * @param <T>          the preference type
     * @return the stored value or the default value
     */
    private static synchronized <T> T getPreference(Context context, String key, T defaultValue) {
        // The runtime type of defaultValue chooses the SharedPreferences getter. Any other type,
        // including null, falls through to getString with String.valueOf(defaultValue), so a null
        // default comes back as the string "null".
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(
                    context).getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(PreferenceManager.getDefaultSharedPreferences(
                    context).getFloat(key, (Float) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(PreferenceManager.getDefaultSharedPreferences(
                    context).getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
                    context).getInt(key, (Integer) defaultValue));
        } else {
            return (T) PreferenceManager.getDefaultSharedPreferences(
                    context).getString(key, String.valueOf(defaultValue));
        }
    }

    /**
     * Get the name of an activity type
     *
     * @param activityType the activity type
     * @return the activity name
     */
    public static String activityName(int activityType) {
        // Both 4 and any unlisted value map to "unknown".
        switch (activityType) {
            case 0:
                return "in_vehicle";

            case 1:
                return "on_bicycle";

            case 2:
                return "on_foot";

            case 3:
                return "still";

            case 4:
                return "unknown";

            case 5:
                return "tilting";

            default:
                return "unknown";
        }
    }

    /**
     * Convert a timestamp to a string
     * <p>
     * <em><strong>Branching is via the pattern parameter</strong></em>
     *
     * @param timeMillis The time in epoch
     * @param pattern    The date format to use for timeStr
     * @return String - the formatted time
     */
    public static String formatTime(long timeMillis, String pattern) {
        SimpleDateFormat dateFormat = createDateFormat(pattern);
        // "---" is returned when formatting throws.
        String timeStr = "---";

        try {
            dateFormat.applyPattern(pattern);
            timeStr = dateFormat.format(new Date(timeMillis));
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "getTimeW3C", "Exception :" + e.getLocalizedMessage());
        }
        return timeStr;
    }

    /**
     * Converts a timestamp to a date string, and back again, changing the timezone in the process.
     *
     * @param timeMillis The time in ms since epoch
     * @param pattern    The date format and pattern to use
     * @param tz         The timezone to use - e.g. "America/New_York"
     * @return the date string in the given timezone
     */
    public static String formatTimeInZone(long timeMillis, String pattern, String tz) {
        SimpleDateFormat dateFormat = createDateFormat(pattern);
        String utcDate = null;
        Date date = null;
        // The time is formatted in UTC and parsed back with the same formatter, which gives the
        // same instant. Only the zone switch on the next line changes the output text.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcDate = dateFormat.format(new Date(timeMillis));
        try {
            date = dateFormat.parse(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone(tz));
        if (date != null) {
            return dateFormat.format(date);
        } else {
            //if not able to format with given time zone, then return the time in the default time zone
            return formatTime(timeMillis, pattern);
        }
    }

    /**
     * Convert the current timestamp to a custom date format
     * <p>
     * <em><strong>Branching is via the pattern parameter</strong></em>
     *
     * @param pattern String - The date format
     * @return String - The formatted timestamp
     */
    public static String formatNow(String pattern) {
        SimpleDateFormat dateFormat = createDateFormat(pattern);
        return dateFormat.format(new Date());
    }


    /**
     * Update an event list to the new Event format
     */
    public static String convertEventToEventEx2(String version, boolean isUpload) {
        List<ProcessedEvent> eventExList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(version);
            boolean contains = jsonObject.has("tripSummaryUpload");
            // Input without "tripSummaryUpload" is returned unchanged. Any JSON or Gson failure
            // also returns the original string.
            if (!contains) return version;

            JSONObject trip = jsonObject.getJSONObject("tripSummaryUpload");

            JSONArray eventArray = new JSONArray();
            if (trip.has("eventDetails")) {
                eventArray = trip.getJSONArray("eventDetails");
            }

            JSONArray eventExArray = new JSONArray();
            if (trip.has("eventExDetails")) {
                eventExArray = trip.getJSONArray("eventExDetails");
            }
            ProcessedEvent eventEx = null;
            for (int i = 0; i < eventArray.length(); i++) {
                EventDetails eventDetails = new Gson().fromJson(eventArray.get(i).toString(), EventDetails.class);
                eventEx = null;
                if (eventDetails.getType() == 201) {
                    for (int j = 0; j < eventExArray.length(); j++) {
                        ProcessedEvent tempEventEx = new Gson().fromJson(eventExArray.get(j).toString(), ProcessedEvent.class);
                        // An event of type 201 is replaced by the stored extended event whose
                        // start timestamp matches, compared ignoring case. All other types are
                        // rebuilt from their EventDetails with an empty output array.
                        if (tempEventEx.getStartTimestamp().equalsIgnoreCase(eventDetails.getStartTimestamp())) {
                            eventEx = tempEventEx;
                            break;
                        }
                    }
                } else {
                    eventEx = toEventEx(eventDetails, null);
                }
                if (eventEx == null) {
                    eventEx = toEventEx(eventDetails, null);
                }
                eventExList.add(eventEx);
            }

            String eventExStr = new Gson().toJson(eventExList);

            JSONArray newEventExArray = new JSONArray(eventExStr);
            // The converted list replaces "eventDetails" in place. For uploads, putting null
            // removes "eventExDetails" from the JSON object entirely.
            trip.put("eventDetails", newEventExArray);
            if (isUpload) {
                trip.put("eventExDetails", null);
            }
            jsonObject.put("tripSummaryUpload", trip);
            version = jsonObject.toString();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "convertEventToEventEx() : Exception", e.getMessage());
        }

        return version;
    }

    /**
     * Create a date formatter from a pattern. Empty patterns fall back to a default pattern
     *
     * @param pattern The date format
     * @return the date formatter
     */
    public static SimpleDateFormat createDateFormat(String pattern, Locale locale) {

        // An empty or null pattern falls back to the millisecond W3C-style pattern, and a null
        // locale falls back to ApiConfig.defaultLocale.
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
        }

        if (locale == null) {
            locale = ApiConfig.defaultLocale;
        }
        return new SimpleDateFormat(pattern, locale);
    }

    /**
     * Store the device country in the data store
     *
     * @param context  Android context
     * @param location location used to look up the country when the locale has none
     */
    public static void saveDeviceLocale(Context context, LocationPoint location) {
        DataStore.setDeviceLocale(context, getCountry2(context, location));
    }

    public static void setWebServiceEnabled(Context context, boolean enabled) {
        PreferencesHelper.putPreference(context, "isWebServiceEnabled", enabled);
    }

    /**
     * delete a directory or files in a directory.
     *
     * @param fileOrDirectory the parent directory
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        try {
            // Children are removed first because File.delete() fails on a non-empty directory.
            // Failed deletes are not reported.
            if (fileOrDirectory.isDirectory()
                    && fileOrDirectory.listFiles() != null
                    && fileOrDirectory.listFiles().length > 0) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "deleteRecursive", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Copy a file, overwriting the destination.
     *
     * @param sourceFile the original file
     * @param destFile   the cloned file
     * @throws IOException thrown if there is a problem
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream is = new FileInputStream(sourceFile);
        try {
            // FileOutputStream truncates an existing destination before writing.
            OutputStream os = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * true if the UTS can log files.
     *
     * @return if the UTS can log files.
     */
    public static boolean isEngineReady() {
        // Both the logging flag and the file-logging flag must be on.
        return ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() && ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog();
    }

    /**
     * determine if the GPS system is enabled/available or not
     *
     * @param context
     */
    public static boolean isGpsEnabled(Context context) {
        try {
            int locationMode = 0;
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            CoreLogger.logTagged("UTS", "isGpsEnabled", "Location Mode - " + locationMode + " \n [ LOCATION_MODE_OFF : 0, LOCATION_MODE_SENSORS_ONLY : 1, LOCATION_MODE_BATTERY_SAVING : 2, LOCATION_MODE_HIGH_ACCURACY : 3 ]");
            // Any non-zero location mode counts as enabled, including battery-saving mode. A
            // missing setting or an exception returns false.
            return locationMode != 0; //0 implies location is off.
        } catch (Exception e) {
            CoreLogger.logEntry(true, "Utils", "isGPSEnabled", "Exception :" + e.getMessage());
        }

        return false;
    }

    /**
     * if battery level is under our configured threshold, it will return false.
     *
     * @param context
     * @param batteryLevel Battery level that must be under the threshold to return T/F
     */
    public static boolean isBatterySafe(Context context, int batteryLevel) {
        boolean isChargerConnected = false;
        // A level of exactly 0 is treated as safe and skips the charger and threshold checks.
        if (batteryLevel == 0) {
            CoreLogger.logTagged("UTS", "isBatterySafe ", "batteryLevel == 0, Assuming safe");
            return true;
        }
        if (context != null) {
            isChargerConnected = isChargerConnected(context);
            if (isChargerConnected) {
                // Thresholds depend on charging state. A level equal to the configured minimum
                // counts as safe.
                if (batteryLevel >= ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileCharging()) {
                    return true;
                }
                CoreLogger.logTagged("UTS", "isBatterySafe charger connected", "UNSAFE! current: " + batteryLevel + ", getMinBatteryLevelWhileCharging:" + ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileCharging());
            } else {
                if (batteryLevel >= ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileUnPlugged()) {
                    return true;
                }
                CoreLogger.logTagged("UTS", "isBatterySafe charger not connected", "UNSAFE! current: " + batteryLevel + ", getMinBatteryLevelWhileUnPlugged:" + ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileUnPlugged());
            }
            return false;
        } else {
            CoreLogger.logEntry(true, "UTS", "isBatterySafe ", "context == null, Assuming safe");
            return true;
        }
    }

    /**
     * checks if a sensor is available/exists in a mobile device
     *
     * @param context
     * @param errorsDetail
     * @return gps
     */
    private static boolean hasGps(Context context, StringBuilder errorsDetail) {
        boolean gps = false;
        if (context != null) {
            final PackageManager packageManager = context.getPackageManager();
            gps = packageManager.hasSystemFeature("android.hardware.location.gps");
        }
        if (!gps) {
            if (errorsDetail.length() > 0) {
                errorsDetail.append(", ");
            }
            errorsDetail.append("GPS");
        }
        return gps;
    }

    /**
     * checks if a sensor is available/exists in a mobile device
     *
     * @param sm
     * @param errorsDetail
     * @return accelerometer
     */

    private static boolean hasAccelerometer(SensorManager sm, StringBuilder errorsDetail) {
        boolean accelerometer = false;
        if (sm != null) {
            accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        }
        if (!accelerometer) {
            if (errorsDetail.length() > 0) {
                errorsDetail.append(", ");
            }
            errorsDetail.append("Accelerometer");
        }
        return accelerometer;
    }

    /**
     * checks if a permission has been granted to the app
     *
     * @param context
     * @param permission
     * @return true if the permission is granted
     */

    public static boolean hasPermission(String permission, Context context) {
        try {
            return (androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "UTS", "hasPermission", "Exception: " + ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * checks if a list is empty.
     *
     * @param inputList list to be checked
     * @return true if the list is null or empty
     */
    public static boolean isEmptyList(List<?> inputList) {
        return inputList == null || inputList.isEmpty();
    }

    /**
     * truncate a string to three characters.
     *
     * @param x string to be truncated
     * @return double value of a string of first three characters
     */
    public static double truncateToThreeChars(double x) {
        String xStr = Double.toString(x);
        // Double.toString always yields at least three characters, such as "0.0". For example,
        // 3.14159 gives "3.1", 12.345 gives "12." which parses to 12.0, and -1.5 gives "-1." which
        // parses to -1.0.
        if (xStr != null && xStr.length() > 0)
            xStr = xStr.substring(0, 3);
        return Double.valueOf(xStr);

    }


    /**
     * metersToMiles - convert Meters to Miles.
     *
     * @param meter a floating number of patch accumulated distances meters
     */
    public static float metersToMiles(float meter) {
        // Meters go to kilometres, then to miles. For example, 1000 m gives 0.621371 and 1609.34 m
        // gives about 1.0.
        return meter / 1000.0F * 0.621371F;
    }

    /**
     * Map an event type to the server's event type code
     */
    public static int mapActivityType(int eventType) {
        int mappedEventType = 0x0000;
        // Types 1, 2 and 4 are remapped. The listed higher codes pass through unchanged, and any
        // other value maps to 0.
        if (eventType == 1) {
            mappedEventType = 3;
        } else if (eventType == 2) {
            mappedEventType = 1;
        } else if (eventType == 4) {
            mappedEventType = 2;
        } else if (eventType == 101) {
            mappedEventType = 101;
        } else if (eventType == 102) {
            mappedEventType = 102;
        } else if (eventType == 103) {
            mappedEventType = 103;
        } else if (eventType == 201) {
            mappedEventType = 201;
        } else if (eventType == 10104) {
            mappedEventType = 10104;
        } else if (eventType == 10103) {
            mappedEventType = 10103;
        }
        return mappedEventType;
    }

    /**
     * Convert the file size to kilobytes
     *
     * @param file the Input file
     * @return The file size in kb or 0 if the file is null or empty
     */
    public static long fileSizeKb(File file) {
        long totalBytes = 0;
        if (file != null && file.length() > 0) {
            totalBytes = file.length();
        }
        // Integer division truncates. For example, 1500 bytes gives 1 and anything under 1024
        // bytes gives 0.
        return totalBytes / 1024;
    }

    /**
     * gets the version name of the SDK
     *
     * @return the SDK version name
     */
    public static String getVersionName() {
        return "3.5.4";
    }

    /**
     * Convert a timestamp to a string
     * <p>
     * <em><strong>Branching is via the pattern parameter</strong></em>
     *
     * @param timeMillis The time in epoch
     * @param pattern    The date format to use for timeStr
     * @return String - the formatted time
     */
    public static String formatTimeSafe(long timeMillis, String pattern) {
        SimpleDateFormat dateFormat = createDateFormat(pattern);
        String timeStr = "---";

        try {
            dateFormat.applyPattern(pattern);
            timeStr = dateFormat.format(new Date(timeMillis));
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "getTimeWithoutFormat", "Exception :" + e.getLocalizedMessage());
        }
        return timeStr;
    }

    /**
     * Get the device country from the default locale, the device configuration or the given location.
     *
     * @return The current country
     */
    private static String getCountry2(Context context, LocationPoint location) {
        String locale = "";

        try {
            Locale aLocale = Locale.getDefault();
            locale = aLocale.getCountry();

            if (context != null) {
                if (TextUtils.isEmpty(locale)) {
                    // The configuration locale is consulted only when the default locale has no
                    // country. API 24 and up read the first entry of the locale list.
                    locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0).getCountry() : context.getResources().getConfiguration().locale.getCountry();
                }

                // The Geocoder lookup is the last resort. It needs a location, and it may block
                // while it resolves the address.
                if (TextUtils.isEmpty(locale) && location != null) {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(location.getLocation().getLatitude(), location.getLocation().getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {

                        Address address = addresses.get(0);
                        locale = address.getLocale().getCountry();
                    }
                }
                CoreLogger.logTagged("UTS", "getDeviceLocale", "locale :" + locale);
            }
        } catch (Exception ex) {
            // Any failure returns whatever country was found so far, possibly "".
            CoreLogger.logTagged("UTS", "getDeviceLocale", "Exception: " + ex.getLocalizedMessage());
        }

        return locale;
    }

    /**
     * Create a date formatter from a pattern. Empty patterns fall back to a default pattern
     *
     * @param pattern The date format
     * @return the date formatter
     */
    public static SimpleDateFormat createDateFormat(String pattern) {
        return createDateFormat(pattern, ApiConfig.defaultLocale);
    }

    /**
     * Recursively copies a file. If the input file is a directory, then files
     * within the directory will also be copied
     *
     * @param sourceFile the original file or parent directory
     * @param destFile   the cloned file or parent directory
     * @throws IOException thrown if there is a problem with the file copy
     */
    public static void copyRecursive(File sourceFile, File destFile) throws IOException {
        // Directories recurse through copyDirectory; everything else is copied byte for byte.
        if (sourceFile.isDirectory())
            copyDirectory(sourceFile, destFile);
        else
            copyFile(sourceFile, destFile);
    }

    /**
     * Log the a UserFriendly message
     *
     * @param msg     The message to be logged
     * @param context Android Context to send Message Broadcast
     */

    public static void logUserFriendly(String msg, Context context) {
        try {
            // File logging is skipped when it is disabled or storage is low. The broadcast below
            // is still sent in both cases.
            if (ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog() && !isStorageLow()) {
                CoreLogger.logEvent(msg);
            }
            sendLogBroadcast(msg, context);

        } catch (Exception ex) {
            CoreLogger.logTagged("UTS", "handleUserFriendlyLogs", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Check if airplane mode is on or off
     *
     * @param context
     * @return if airplane mode is on or off
     */
    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneModeEnabled = false;
        try {
            // A missing setting defaults to 0, which means off.
            isAirplaneModeEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        } catch (Exception ex) {

            CoreLogger.logEntry(true, "UTS", "isAirplaneModeOn", "Exception: " + ex.getLocalizedMessage());
        }
        return isAirplaneModeEnabled;
    }

    /**
     * To check if sensors are available
     *
     * @param context
     * @return if the sensors are available or not
     */

    public static boolean areSensorsAvailable(Context context, boolean logErrors) {
        boolean isSensorAvailable = false;

        if (context == null) {
            return false;
        }

        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        StringBuilder errorsDetail = new StringBuilder("");
        // The && chain stops at the first missing sensor, so the error text names only that one
        // sensor. The check order is accelerometer, then gravity, then GPS.
        isSensorAvailable = hasAccelerometer(sm, errorsDetail)
                && hasGravitySensor(sm, errorsDetail)
                && hasGps(context, errorsDetail);
        if (!isSensorAvailable && logErrors) {
            ErrorManager.getInstance().publishError(new ErrorInfo("ErrorInSensorDataProvider", 99990, errorsDetail.toString() + " sensor(s) not available"));
        }
        return isSensorAvailable;
    }

    /**
     * checks if a Hardware gravity sensor is available/exists in a mobile device
     *
     * @param sm           -  sensor manager
     * @param errorsDetail -  error detail
     * @return true if a gravity sensor is available
     */
    private static boolean hasGravitySensor(SensorManager sm, StringBuilder errorsDetail) {
        boolean gravity = false;
        if (sm != null) {
            gravity = sm.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        }
        if (!gravity) {
            if (errorsDetail.length() > 0) {
                errorsDetail.append(", ");
            }
            errorsDetail.append("Gravity");
        }
        return gravity;
    }

    /**
     * get the battery level as a percentage in the range 0-100. If the battery intent is not available, the last
     * stored level is returned, or a default battery level of 5%
     *
     * @param context
     * @return batteryLevelPercents
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = -1;
        int scale = -1;
        int batteryLevelPercents = 5; // Default battery level to be taken from the preference if not obtained from the intent

        if (batteryIntent != null) {
            rawlevel = batteryIntent.getIntExtra("level", -1);
            scale = batteryIntent.getIntExtra("scale", -1);
            // This scales the raw level to a percentage. For example, level 45 with scale 50 gives
            // 90.
            batteryLevelPercents = (int) (((float) rawlevel / (float) scale) * 100.0f);
            PreferencesHelper.putPreference(context, "BatteryLevel", batteryLevelPercents);
        } else {
            CoreLogger.logEntry(true, "UTS", "getBatteryLevel", "Fetching battery level from the preference.If null, returning a default value :5");
            // If there is no sticky battery intent, this reads "BatteryLevel" from the default
            // shared preferences and returns 5 when the key is absent.
            batteryLevelPercents = (int) getPreference(context, "BatteryLevel", 5);
        }

        return batteryLevelPercents;
    }

    /**
     * Returns the consumer-visible device model name.
     *
     * @return Model name
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Generate a random string that can contain numbers and characters
     *
     * @param len The string length
     * @return a randomly generated string
     */
    public static String randomString(int len) {
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            // Each character is drawn uniformly from the 62 ASCII letters and digits. A len of 0
            // gives "".
            sb.append(AB.charAt(random.nextInt(AB.length())));
        }

        return sb.toString();
    }

    /**
     * Remove underscores from the input string
     *
     * @param str the input string
     * @return the string without underscores
     */
    public static String removeUnderscores(String str) {
        String modifiedStr = "";
        // Null or empty input returns "", never null.
        if (!TextUtils.isEmpty(str)) {
            modifiedStr = str.replace("_", "");
        }

        return modifiedStr;
    }

    /**
     * Copy a directory recursively
     *
     * @param srcDir  The source directory
     * @param destDir The destination directory
     * @throws IOException an I/O Error occurred.
     */
    private static void copyDirectory(File srcDir, File destDir) throws IOException {
        if (!destDir.exists()) {
            // mkdir creates only the last path element, so the parent of destDir must already
            // exist.
            destDir.mkdir();
        }
        for (String fileName : srcDir.list()) {
            copyRecursive(new File(srcDir, fileName), new File(destDir, fileName));
        }
    }

    /**
     * Broadcast a message for logging purpose
     *
     * @param msg     The message to be logged
     * @param context Android Context to send Message Broadcast
     */
    public static void sendLogBroadcast(String msg, Context context) {
        try {
            Intent intent = new Intent("LogMessage");
            intent.putExtra("message", msg);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception ex) {
            CoreLogger.logEntry(true, "UTS", "sendMessageBroadcast", "Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Map a type code to its internal code; unmapped codes are returned unchanged
     */
    public static int mapActivityCode(int code) {
        int mappedCode = code;
        // Only codes 4, 9, 10 and 11 actually change. Every other code is returned as given.
        switch (code) {
            case 1:
                mappedCode = 1;
                break;
            case 2:
                mappedCode = 2;
                break;
            case 4:
                mappedCode = 3;
                break;
            case 9:
                mappedCode = 4;
                break;
            case 10:
                mappedCode = 5;
                break;
            case 11:
                mappedCode = 6;
                break;
        }
        return mappedCode;
    }

    /**
     * Returns the Android OS version
     *
     * @return OS version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Rename and hide the uploaded trip so that next retry upload won't consider that file.
     *
     * @param tripId
     */
    public static void hideUploadedTrip(final String tripId) {
        CoreLogger.logTagged("UTS", "hideUploadedTripJson", "hideUploadedTripJson has been called");
        try {
            String encryptedFileName = DataPaths.getEncryptedJsonPath(tripId);
            File file = new File(encryptedFileName);
            // The leading "." makes the renamed file hidden. Its "_encrypted.json" suffix matches
            // the filter in deleteUploadedTrips, so it qualifies for deletion there.
            File newFile = new File(DataPaths.getEnvironmentDir() + "." + tripId + "_encrypted.json");
            if (file.exists()) {
                if (file.renameTo(newFile)) {
                    // Deletion runs on a background thread, so the hidden file may still exist
                    // when this method returns.
                    deleteUploadedTrips();
                } else {
                    CoreLogger.logEntry(true, "UTS", "hideUploadedTripJson", "Unable to rename the file");
                }
            } else {
                CoreLogger.logEntry(true, "UTS", "hideUploadedTripJson", "File doesn't exist");
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "hideUploadedTripJson", "Exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * Check battery state
     */
    public static boolean isBatterySafeNow(Context context) {
        boolean isChargerConnected = false;
        int level = 0;

        if (context != null) {
            level = getBatteryLevel(context);
            // A measured level of 0 counts as safe, as in isBatterySafe.
            if (level == 0) {
                return true;
            }

            isChargerConnected = isChargerConnected(context);

            if (isChargerConnected) {
                if (level >= ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileCharging()) {
                    return true;
                }
                CoreLogger.logTagged("UTS", "isBatterySafe charger connected", "UNSAFE! current: " + level + ", getMinBatteryLevelWhileCharging:" + ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileCharging());
            } else {
                if (level >= ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileUnPlugged()) {
                    return true;
                }
                CoreLogger.logTagged("UTS", "isBatterySafe charger not connected", "UNSAFE! current: " + level + ", getMinBatteryLevelWhileUnPlugged:" + ConfigValidator.getActiveConfiguration().getMinBatteryLevelWhileUnPlugged());
            }

            return false;
        } else {
            CoreLogger.logEntry(true, "UTS", "isBatterySafe ", "context == null, Assuming safe");
            return true;
        }
    }

    /**
     * Convert current time to W3C format
     *
     * @return the current time stamp to W3C format
     */
    public static String currentTimestampW3C() {
        String time = "---";

        try {
            // The calendar's zone does not change getTimeInMillis. The zone in the output string
            // is the one the formatter in formatTime uses.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), ApiConfig.defaultLocale);
            time = formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (Exception e) {
            CoreLogger.logTagged("UTS", "getCurrentTimeStampInW3C", "Exception :" + e.getLocalizedMessage());
        }

        return time;
    }

    /**
     * check if notification service is disabled or not for the app
     *
     * @param context
     * @return an indication of whether the user has chosen to not receive app notifications
     */
    public static boolean areNotificationsDisabled(Context context) {

        // Below Android O this always reports notifications as enabled.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            return false;
        }
    }

    /**
     * Check if external storage has enough space to store data/logs
     *
     * @return true if the storage is low or not available
     */
    public static boolean isStorageLow() {
        try {
            // This returns true, meaning low, when external storage is not mounted, when free
            // space is under 50 MB, or when the check throws.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File internalStorage = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(internalStorage.getAbsolutePath());
                // Available bytes are converted to whole megabytes by integer division. For
                // example, 52,428,799 bytes gives 49, which counts as low.
                long megAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
                //value in MB
                long storageLowLimit = 50;
                if (megAvailable >= storageLowLimit) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Utility function to check is charger connected or not.
     */
    public static boolean isChargerConnected(Context context) {
        boolean isCharging;
        Intent intent;

        try {
            intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as connected, as does charging. Any other status, or an
                // exception, gives false.
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                if (isCharging)
                    return true;
            }
        } catch (Exception e) {
            CoreLogger.logDetail("UTS", "isChargerConnected : Exception : " + e.getLocalizedMessage());
        }

        return false;

    }

    public static int getPlayServicesStatus(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static String getAppPackageName() {
        // The fixed package name is used only while the engine has no context.
        if (DrivingEngineManager.getContext() != null)
            return DrivingEngineManager.getContext().getPackageName();
        else
            return "com.selrator.coreEngine";
    }

    /**
     * Delete Trips that have already been uploaded to the server
     */
    public static void deleteUploadedTrips() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CoreLogger.logTagged("UTS", "deleteUploadedTrips", "deleteUploadedTrips has been called");
                    File pathFile = new File(DataPaths.getEnvironmentDir());
                    if (pathFile.exists()) {
                        File[] fileList = pathFile.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.toLowerCase().endsWith(".json");
                            }
                        });
                        if (fileList != null && fileList.length > 0) {
                            for (File file : fileList) {
                                // Only hidden .json files are removed. Visible trip files in the
                                // same directory are kept for later upload attempts.
                                if (file.isHidden()) {
                                    if (!file.delete()) {
                                        CoreLogger.logEntry(true, "UTS", "deleteUploadedTrips", "Deleting " + file.getName());
                                        // Files that cannot be deleted now are queued for deletion
                                        // when the VM exits.
                                        file.deleteOnExit();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CoreLogger.logEntry(true, "UTS", "deleteUploadedTrips", "Exception :" + e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * determine if the mobile device has internet connection
     *
     * @param context
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkConnected = false;
        try {
            if (context != null) {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    NetworkInfo info = connMgr.getActiveNetworkInfo();
                    if (info != null && info.isConnected()) {
                        // Only Wi-Fi and mobile count. Other connected network types, such as
                        // Ethernet, return false.
                        isNetworkConnected = info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE;
                    }
                }
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "UTS", "isNetworkAvailable", "Exception :" + e.getLocalizedMessage());
        }
        return isNetworkConnected;
    }

    /**
     * Returns the Android unique ID
     *
     * @return Android id
     */
    public static String getAndroidId() {
        String deviceId = null;
        String androidId = Settings.Secure.getString(DrivingEngineManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId != null)
            deviceId = deviceId + androidId;

        return deviceId;
    }

    /**
     * Get the application's version name
     *
     * @return version name, e.g. "1.0.1"
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CoreLogger.logEntry(true, "UTS", "getApplicationVersion", "NameNotFoundException :" + e.getLocalizedMessage());
        }

        return versionName;
    }

    /**
     * Get the SDK version name as digits only
     *
     * @return e.g. 101 or 102
     */
    public static String getVersionDigits() {
        String versionDigits = "3.5.4";
        // All non-digits are stripped. For example, "3.5.4" becomes "354".
        versionDigits = versionDigits.replaceAll("[^0-9]", "");

        return versionDigits;
    }

    /**
     * get name of the application
     *
     * @param context
     * @return app name
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;

        if (context != null) {
            packageManager = context.getPackageManager();

            try {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Returns "" when the context is null or the package lookup fails.
        String appName = (String) ((applicationInfo != null && packageManager != null) ? packageManager.getApplicationLabel(applicationInfo) : "");
        return appName;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when the active network is connected Wi-Fi.
            return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return false;
    }

    /**
     * Trip files are kept after processing only while developer mode exports raw data.
     */
    public static boolean shouldRetainTripFiles(Context context) {
        return ConfigValidator.getActiveConfiguration().isEnableDeveloperMode()
                && ConfigValidator.getActiveConfiguration().isEnableRawDataCollection();
    }

    public static boolean isWebServiceEnabled(Context context) {
        final boolean isEnabled =
                PreferencesHelper.getPreference(context, "isWebServiceEnabled", false);
        return isEnabled;
    }

    /**
     * checks if upload interval had passed
     *
     * @param context
     * @return true if interval had passed else false
     */
    public static boolean isUploadDue(Context context) {
        final long dueInterval = System.currentTimeMillis() - DataStore.getLastUpdatedTime(context);
        // The configured interval is in minutes and is converted to milliseconds. For example, 15
        // gives 900000.
        long uploadInterval = InternalConfigurationManager.getInternalConfiguration(context).getNextKvmDownload() * 60 * 1000;
        // An interval of 0 or less always counts as due.
        return dueInterval >= uploadInterval;
    }

    public static long timeSinceLastUpload(Context context) {
        return System.currentTimeMillis() - DataStore.getLastUpdatedTime(context);
    }

    /**
     * checks if upload interval for collision events had passed
     *
     * @param context
     * @return true if interval had passed else false
     */
    public static boolean isTripUploadDue(Context context) {
        final long dueInterval = System.currentTimeMillis() - DataStore.getLastUpdatedTimeForCollision(context);
        long uploadInterval = DataStore.getNextCollisionKvmDownload(context);
        // The stored value is in minutes. For example, 30 becomes 1,800,000 ms.
        uploadInterval = uploadInterval * 60 * 1000;
        return dueInterval >= uploadInterval;
    }

    /**
     * checks if upload interval for distracted driving events had passed
     *
     * @param context
     * @return true if interval had passed else false
     */
    public static boolean isEventUploadDue(Context context) {
        final long dueInterval = System.currentTimeMillis() - DataStore.getLastUpdatedTimeForDistractedDriving(context);

        long uploadInterval = DataStore.getNextDistractedDrivingKvmDownload(context); //We need to check for distracted driving interval.
        // The stored value is in minutes and is converted to milliseconds before comparing.
        uploadInterval = uploadInterval * 60 * 1000;
        return dueInterval >= uploadInterval;
    }


    /**
     * checks if power save mode is on
     *
     * @param context
     * @return true if power save mode is on else false
     */
    public static boolean isPowerSaveMode(Context context) {
        // The power-save state is read only when logging is enabled; otherwise this always returns
        // false.
        if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean isPowerSaveMode = powerManager.isPowerSaveMode();
                CoreLogger.logEntry(true, "UTS", "isPowerSaveModeCheck", "Battery saver mode turned : " + isPowerSaveMode);
                EngineUtils.logUserFriendly("Battery saver mode turned : " + isPowerSaveMode + "\n", context);
                return isPowerSaveMode;
            }
        }
        return false;
    }


    /**
     * Checks if a Suitcase (Reference Data) is available on the Device
     * if not, generates an Error
     *
     * @param context
     */
    public static synchronized void checkReferenceData(Context context) {
        // The error is published only when reference data is off, the web service is enabled and
        // the client details are blank.
        if (!DataStore.isSuitcaseEnabled(context)) {
            if (EngineUtils.isWebServiceEnabled(context)) {
                String suitcaseData = DrivingEngineManager.ClientDetailsProvider.getClientDetails().getAccessToken();
                if ((suitcaseData == null) || (suitcaseData.trim().length() == 0)) {
                    ErrorManager.getInstance().publishError(new ErrorInfo("ErrorServiceInfo", 60011, "Warning: Reference data not set. You must set the reference data before calling startEngine()"));
                    CoreLogger.logEntry(true, "UTS", "checkReferenceData", "Reference Data is empty");
                }
            }
        }
    }

    /**
     * Method to check if a the user's Locale is USA or not
     *
     * @param context
     * @return boolean indicating whether our Locale is USA or not
     */
    public static boolean isLocaleUSA(Context context) {
        // No location is passed, so no geocoding happens here. The stored device locale is the
        // fallback.
        String deviceLocale = getCountry2(context, null);

        if (TextUtils.isEmpty(deviceLocale)) {
            deviceLocale = DataStore.getDeviceLocale(context);
        }

        // Both "US" and "USA" are accepted, ignoring case.
        boolean isLocaleUSA = "US".equalsIgnoreCase(deviceLocale) || "USA".equalsIgnoreCase(deviceLocale);

        CoreLogger.logEntry(true, "UTS", "isLocaleUSA", "deviceLocale : isLocaleUSA :" + deviceLocale + ", " + isLocaleUSA);
        return isLocaleUSA;
    }

    /**
     * Get the sensor sampling period derived from the distracted driving configuration
     *
     * @param context
     * @return sample period, 1e6 divided by the configured value
     */

    public static int getSampleIntervalMs(Context context) {
        // This computes 1e6 divided by the configured value. For example, 50 gives 20000. A
        // configured 0 gives float infinity, which the int cast turns into Integer.MAX_VALUE.
        int sensorCollectionsampleIntervalMs = (int) (1.0F / DistractedDrivingConfigurationManager.getDistractedDrivingConfiguration(context).getSampleFrequencyHz() * 1E06F);

        return sensorCollectionsampleIntervalMs;
    }
}
