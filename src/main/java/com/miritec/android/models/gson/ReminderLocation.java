/*
 * Holds one location-based reminder: a named point, a radius around it, and whether the alert
 * fires on arriving or leaving. Coordinates start at INVALID_VALUE, so an object whose position
 * was never set fails isLocationValid. The alert string converts to and from the integer
 * transition codes 1 and 2, and equals and hashCode both cover all five fields.
 */
package com.miritec.android.models.gson;

public class ReminderLocation {
    public static final String JSON_VALUE_ARRIVING = "arriving";
    public static final String JSON_VALUE_LEAVING = "leaving";
    /**
     * Sentinel placed outside both coordinate ranges: 999.0 fails the latitude check of at most 90
     * and the longitude check of below 180.
     */
    public static final double INVALID_VALUE = 999.0;
    private String name;
    private double latitude = INVALID_VALUE;
    private double longitude = INVALID_VALUE;
    /**
     * Default used by the no-argument constructor; the five-argument constructor replaces it.
     */
    private double radius = 500;
    private String alert;

    public ReminderLocation() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReminderLocation)) return false;

        ReminderLocation reminderLocation = (ReminderLocation) o;

        // Two null names, or two null alerts, count as equal; the doubles are compared with !=, so
        // each coordinate and the radius must match exactly.
        return !((name != null ? !name.equals(reminderLocation.name) : reminderLocation.name != null)
                || latitude != reminderLocation.latitude
                || longitude != reminderLocation.longitude
                || radius != reminderLocation.radius
                || (alert != null ? !alert.equals(reminderLocation.alert) : reminderLocation.alert != null));

    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + (name == null ? 0 : name.hashCode());

        // Each double is folded to an int by XOR-ing the high and low 32 bits of its raw bit
        // pattern, then mixed in with the multiply-by-31 step.
        long temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(radius);
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        result = 31 * result + (alert == null ? 0 : alert.hashCode());
        return result;
    }

    public ReminderLocation(String name, double lat, double lng, double radius, String alert) {
        this.name = name;
        this.latitude = lat;
        this.longitude = lng;
        this.radius = radius;
        this.alert = alert;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatLong(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setAlert(String alertType) {
        this.alert = alertType;
    }

    // transition type 2 is leaving, 1 is arriving
    public void setTransitionAlert(int transitionType) {
        // Codes other than 1 or 2 leave alert unchanged.
        if (transitionType == 2)
            alert = JSON_VALUE_LEAVING;
        else if (transitionType == 1)
            alert = JSON_VALUE_ARRIVING;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getRadius() {
        return this.radius;
    }

    public String getAlert() {
        return this.alert;
    }

    public int getTransitionAlert() {
        int transitionType = 0;
        // A null alert maps to 0; any non-null value other than "leaving", not only "arriving",
        // maps to 1.
        if (alert != null) {
            if (alert.equals(JSON_VALUE_LEAVING))
                transitionType = 2;
            else
                transitionType = 1;
        }
        return transitionType;
    }

    public boolean isLocationValid() {
        // Latitude is inclusive at both ends and longitude excludes +180: (0, 180) is rejected
        // while (0, -180) is accepted.
        return (latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude < 180) ? true : false;
    }

    @Override
    public String toString() {
        return "{name: " + name + ", loc: {" + latitude + ", " + longitude + "}, radius: " + radius + " alert: " + alert + "}";
    }
}
