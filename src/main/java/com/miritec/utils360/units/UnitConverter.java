/*
 * Turns metre and speed values into localized strings and numbers in either imperial or metric
 * units, and offers spherical helpers for moving a coordinate and measuring a point's distance
 * from a line. Every unit-dependent method calls getUnit, which asks the static UnitProvider set
 * through setProvider and caches its non-null answer until reset. When the provider gives null,
 * the choice falls back to the default locale's country on each call. Strings come from the app's
 * resources, so those resource formats set the display text and the decimal places of float
 * arguments.
 */
package com.miritec.utils360.units;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.utils360.R;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.models.UnitOfMeasure;

import java.util.Locale;

/**
 * Converts and formats distances and speeds in the user's unit of measure.
 */
public class UnitConverter {
    /**
     * Supplies the user's chosen unit; returning null makes getUnit fall back to the locale
     * without caching.
     */
    public interface UnitProvider {
        UnitOfMeasure getCurrentUnitOfMeasure(Context context);
    }

    private static UnitProvider provider;
    private static final Object lock = new Object();
    /**
     * Holds only a provider answer; it is read without the lock, while writing and clearing happen
     * under the lock.
     */
    private static UnitOfMeasure unit;

    /**
     * Setting a new provider does not clear a unit already cached; call reset for that.
     */
    public static void setProvider(UnitProvider unitProvider) {
        provider = unitProvider;
    }

    /*
     * The unit returned by the provider is cached until reset() is called.
     */
    public static UnitOfMeasure getUnit(Context context) {
        Preconditions.validate(context);
        Preconditions.validate(provider);

        if (unit == null) {
            synchronized (lock) {
                // Checked again inside the lock so that when two threads race past the outer
                // check, only the first stores the provider's answer.
                if (unit == null) {
                    // A null context returns imperial without caching anything.
                    if (context == null) {
                        return UnitOfMeasure.IMPERIAL;
                    }

                    UnitOfMeasure providerUnit = null;
                    if (provider != null) {
                        providerUnit = provider.getCurrentUnitOfMeasure(context);
                    }

                    if (providerUnit == null) {
                        // Locale fallback, recomputed on each call: a country other than US or UK
                        // gives metric, so DE gives METRIC, while US, GB or a locale with no
                        // country gives IMPERIAL.
                        String country = Locale.getDefault().getCountry();
                        return (!TextUtils.isEmpty(country)
                                && !(country.equals(Locale.US.getCountry())
                                || country.equals(Locale.UK.getCountry()))) ?
                             UnitOfMeasure.METRIC :
                             UnitOfMeasure.IMPERIAL;
                    } else {
                        unit = providerUnit;
                    }
                }
            }
        }

        return unit;
    }

    /**
     * The next getUnit call asks the provider again, so a changed setting takes effect.
     */
    public static void reset() {
        synchronized (lock) {
            unit = null;
        }
    }

    /**
     * This overload uses the within wording; the two-argument one never rounds and never says
     * within.
     */
    public static String formatDistance(Context context, float meters, boolean allowRounding) {
        return formatDistanceImpl(context, meters, true, allowRounding);
    }

    public static String formatDistance(Context context, float meters) {
        return formatDistanceImpl(context, meters, false, false);
    }

    /**
     * Rounds up to the next 10 up to 100 and to the next 50 above it: 37 gives 40, 100 stays 100,
     * 101 gives 150 and 260 gives 300; zero or negative gives 0.
     */
    private static float roundDistance(float originalDistance) {
        float roundedDistance = 0;
        if (originalDistance > 0 && originalDistance <= 100) {
            roundedDistance = ((int)(Math.ceil(originalDistance / 10.0f) * 10));
        } else if (originalDistance > 100) {
            roundedDistance = ((int)(Math.ceil(originalDistance / 50.0f) * 50));
        }
        return roundedDistance;
    }

    private static String formatDistanceImpl(Context context, float meters, boolean withinQualifier, boolean allowRounding) {
        Preconditions.validate(context);
        float distance;
        if (getUnit(context) == UnitOfMeasure.IMPERIAL) {
            // Uses 3.28084 feet per metre: 10 m gives 32.8 ft, which rounding turns into 40, and
            // the int cast shows it as 40.
            distance = meters * 3.28084f;
            // 1000 feet, about 305 m, is where the display moves to miles.
            if (distance < 1000.0f) {
                if (distance < 2.0f) {
                    return withinQualifier ?
                         context.getString(R.string.within_foot) :
                         context.getString(R.string.foot);
                }

                if (allowRounding) {
                    distance = roundDistance(distance);
                }

                return withinQualifier ?
                     context.getString(R.string.within_feet, (int)distance) :
                     context.getString(R.string.feet, (int)distance);
            } else {
                // feet to miles
                distance = distance / 5280.0f;
                // Every distance from 1000 feet up to just under 2 miles, about 0.19 to 2 miles,
                // uses the singular mile string; 5 km gives 3.11 miles, or 4 with rounding.
                if (distance < 2.0f) {
                    return withinQualifier ?
                         context.getString(R.string.within_mile) :
                         context.getString(R.string.mile);
                }

                if (allowRounding) {
                    distance = (float) Math.ceil(distance);
                }

                return withinQualifier ?
                        context.getString(R.string.within_miles, distance) :
                        context.getString(R.string.miles, distance);
            }
        }

        // Metric path: unlike feet, metres are passed to the resource as a float.
        distance = meters;
        if (distance < 1000.0f) {
            if (distance < 2) {
                return withinQualifier ?
                    context.getString(R.string.within_meter) :
                    context.getString(R.string.meter);
            }

            if (allowRounding) {
                distance = roundDistance(distance);
            }

            return withinQualifier ?
                 context.getString(R.string.within_meters, distance) :
                 context.getString(R.string.meters, distance);
        } else {
            distance = meters / 1000.0f;
            // Only 1000 to just under 1001 m uses the singular kilometre string; 1500 m gives 1.5
            // km, or 2 with rounding.
            if (meters >= 1000.0f && meters < 1001.0f) {
                return withinQualifier ?
                     context.getString(R.string.within_kilometer) :
                     context.getString(R.string.kilometer);
            }

            if (allowRounding) {
                distance = (float) Math.ceil(distance);
            }

            return withinQualifier ?
                    context.getString(R.string.within_kilometers, distance) :
                    context.getString(R.string.kilometers, distance);
        }
    }

    /**
     * Moves a point the given number of metres along an initial bearing of angle degrees on a
     * sphere of mean earth radius. With angle 0 the course is due north: x becomes sin(lat1 + d)
     * and y is 0, so latitude grows by d radians and longitude stays the same; 111,195 m is about
     * one degree.
     */
    public static LatLng offsetLocation(LatLng previousPosition, double distance, double angle) {
        double radius = 6371009; // earth mean radius in meters
        double angularDistance = distance / radius;
        double trueCourse = Math.toRadians(angle);
        double lat1 = Math.toRadians(previousPosition.latitude);
        double lng1 = Math.toRadians(previousPosition.longitude);
        double cosDistance = Math.cos(angularDistance);
        double sinDistance = Math.sin(angularDistance);
        double cosLat1 = Math.cos(lat1);
        double sinLat1 = Math.sin(lat1);
        double x = cosDistance * sinLat1 + sinDistance * cosLat1 * Math.cos(trueCourse);
        double lat2 = Math.asin(x);
        double y = sinDistance * cosLat1 * Math.sin(trueCourse);
        double lng2 = lng1 + Math.atan2(y, cosDistance - sinLat1 * x);
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    /**
     * Utility method for converting meters to feet.
     * Uses 1 foot equals 0.3048 meters as its conversion ratio
     *
     * @param meters The value in meters to convert to feet.
     * @return The computed value after conversion.
     */
    public static final float metersToFeet(float meters) {
        // Negative input throws rather than giving a negative length; 3.28084 is 1 / 0.3048.
        if (meters < 0) {
            throw new IllegalArgumentException("meters parameter cannot be negative");
        }

        return meters * 3.28084f;
    }

    public static double metersToMiles(double meters) {
        if (meters < 0) {
            throw new IllegalArgumentException("meters parameter cannot be negative");
        }

        // 1609.34 metres per mile is used here and in milesToMeters, so converting one way and
        // back returns the input up to floating-point error.
        return meters / 1609.34;
    }

    public static double milesToMeters(double miles) {
        if (miles < 0) {
            throw new IllegalArgumentException("miles parameter cannot be negative");
        }

        return miles * 1609.34;
    }

    public static String formatTripDistance(Context context, float totalDistance, boolean isDrive, boolean isPassenger) {
        Preconditions.validate(context);
        String title;
        // Distance is first rounded to the nearest whole mile or kilometre, so the short titles
        // cover under half a unit: in imperial, 700 m is 0.43 mile, rounds to 0 and gives a short
        // title, but in metric it is 0.7 km, rounds to 1 and gives a 1 km title.
        float distanceInUnits = distanceInUnits(context, totalDistance);
        if (distanceInUnits < 1) {
            if (!isDrive) {
                title = context.getString(R.string.short_trip);
            } else {
                title = isPassenger ? context.getString(R.string.short_passenger_drive) : context.getString(R.string.short_drive);
            }
        } else {
            String distanceQualifier;
            if (getUnit(context) == UnitOfMeasure.IMPERIAL) {
                distanceQualifier = String.format(Locale.getDefault(), context.getString(R.string.n_mile), (int) distanceInUnits);
            } else {
                distanceQualifier = String.format(Locale.getDefault(), context.getString(R.string.km), (int) distanceInUnits);
            }

            if (!isDrive) {
                title = String.format(Locale.getDefault(), context.getString(R.string.s_trip), distanceQualifier);
            } else {
                title = isPassenger ? String.format(Locale.getDefault(), context.getString(R.string.s_passenger_drive), distanceQualifier) : String.format(Locale.getDefault(), context.getString(R.string.s_drive), distanceQualifier);
            }
        }

        return title;
    }

    /**
     * Truncates instead of rounding: 1500 m gives 1 here but 2 from distanceInUnits.
     */
    public static int distanceInUnitsInt(Context context, double meters) {
        Preconditions.validate(context);
        if (getUnit(context) == UnitOfMeasure.IMPERIAL) {
            return (int) (meters / 1609.34);
        } else {
            return (int) (meters / 1000);
        }
    }

    public static float distanceInUnits(Context context, float meters) {
        Preconditions.validate(context);
        // Math.round on a float returns an int, which is widened back to float, so the result is a
        // whole number.
        return Math.round(getUnit(context) == UnitOfMeasure.IMPERIAL ? meters / 1609.34f : meters / 1000f);
    }

    public static String formatSpeed(Context context, double speed) {
        Preconditions.validate(context);
        String result;
        if (getUnit(context) == UnitOfMeasure.IMPERIAL) {
            // The factors turn metres per second into miles per hour and kilometres per hour; 10
            // m/s gives 22 mph or 36 km/h after rounding.
            double speedInMPH = Math.round(speed * 2.2369418519393043);
            result = String.format(Locale.getDefault(), context.getString(R.string.speed_unit), (int) speedInMPH);
        } else {
            double speedInKMPH = Math.round(speed * 3.6000001430511475);
            result = String.format(Locale.getDefault(), context.getString(R.string.kmph), (int) speedInKMPH);
        }

        return result;
    }

    public static String formatSpeedTruncated(Context context, double speed) {
        Preconditions.validate(context);
        String result;
        if (getUnit(context) == UnitOfMeasure.IMPERIAL) {
            // Here the input is treated as miles per hour: imperial only floors it and metric
            // multiplies by 1.60934 km per mile, so 30.9 gives 30 mph or 49 km/h.
            double speedInMPH = Math.floor(speed);
            result = String.format(Locale.getDefault(), context.getString(R.string.speed_unit), (int) speedInMPH);
        } else {
            double speedInKMPH = Math.floor(speed * 1.60934);
            result = String.format(Locale.getDefault(), context.getString(R.string.kph), (int) speedInKMPH);
        }

        return result;
    }

    public static String formatSpeedValue(Context context, double speed) {
        double speedInUnits;
        if (getUnit(context) == UnitOfMeasure.IMPERIAL) {
            // Same conversion and rounding as formatSpeed and speedValue, so the three agree on
            // the number.
            speedInUnits = Math.round(speed * 2.2369418519393043);
        } else {
            speedInUnits = Math.round(speed * 3.6000001430511475);
        }

        return String.format(Locale.getDefault(), "", (int) speedInUnits);
    }

    public static int speedValue(Context context, double speed) {
        double speedInUnits;
        if (getUnit(context) == UnitOfMeasure.IMPERIAL) {
            speedInUnits = Math.round(speed * 2.2369418519393043);
        } else {
            speedInUnits = Math.round(speed * 3.6000001430511475);
        }

        return (int) speedInUnits;
    }

    public static String speedUnitLabel(Context context) {
        return context.getString(getUnit(context) == UnitOfMeasure.IMPERIAL ?
             R.string.mph :
             R.string.kmph_unit_only);
    }

    public static String totalDistanceLabel(Context context) {
        return context.getString(getUnit(context) == UnitOfMeasure.IMPERIAL ?
              R.string.total_miles :
              R.string.total_km);
    }

    public static String formatGeofenceRadius(Context context, float distanceInMeters) {
        // Metric shows whole metres below 1000 and kilometres above; imperial rounds feet up
        // first, so 500 m gives 1641 ft, and 2000 m gives 6562 ft, which is shown as about 1.24
        // miles.
        Preconditions.validate(distanceInMeters >= 0);
        if (UnitOfMeasure.METRIC == getUnit(context)) {
            if (distanceInMeters < 1000) {
                return context.getString(R.string.geofence_radius_x_meter_zone, (int)distanceInMeters);
            } else {
                return context.getString(R.string.geofence_radius_x_km_zone, distanceInMeters / 1000);
            }
        } else {
            float feet = UnitConverter.metersToFeet(distanceInMeters);
            feet = (float)Math.ceil(feet);
            if (feet < 5280) {
                return context.getString(R.string.geofence_radius_x_ft_zone, (int)feet);
            } else {
                return context.getString(R.string.geofence_radius_x_mile_zone, feet / 5280);
            }
        }
    }

    private static double longitudeToMeters(double longitudeDiff, double latitude) {
        return longitudeDiff * 6.371009E06 * Math.cos(latitude);
    }

    /**
     * Compute the distance between a coordinate P and a line defined by two coordinates A and B.
     */
    public static double distanceFromPointToLine(double latA, double lngA, double latP, double lngP, double latB, double lngB) {
        //Turn points to vectors
        double[] ap = {
             longitudeToMeters(lngP - lngA, latP),
             latitudeToMeters(latP - latA)
        };
        // Adding the A-to-P and P-to-B vectors gives A-to-B, with both measured at P's latitude.
        double[] pb = {
             longitudeToMeters(lngB - lngP, latP),
             latitudeToMeters(latB - latP)
        };
        //Get the vector along our line
        double[] ab = {ap[0] + pb[0], ap[1] + pb[1]};
        double lenAB = Math.sqrt(Math.pow(ab[0], 2) + Math.pow(ab[1], 2));
        if (lenAB < 1) {
            //A and B are too close to define a line
            return 0;
        }
        // With AB scaled to unit length, k is the signed length of AP's projection onto the line;
        // k is not clamped, so a P beyond A or B is measured to the line's extension, not to the
        // segment.
        ab[0] /= lenAB;
        ab[1] /= lenAB;
        //P along AB, relative to A
        double k = ap[0] * ab[0] + ap[1] * ab[1];
        //AB point closest to P relative to point A.
        double[] closestPointAB = {k * ab[0], k * ab[1]};
        //Vector from P to the closest point on AB
        double[] m = {closestPointAB[0] - ap[0], closestPointAB[1] - ap[1]};
        //Distance between P and AB
        return Math.sqrt(Math.pow(m[0], 2) + Math.pow(m[1], 2));
    }

    private static double latitudeToMeters(double latitudeDiff) {
        return latitudeDiff * 6.371009E06;
    }

}
