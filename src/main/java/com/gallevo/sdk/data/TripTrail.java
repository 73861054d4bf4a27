/*
 * One position point on a trip's trail, built from a GPS fix; isSpeedLimitPoint is a flag kept on
 * the object but left out of uploads.
 */
package com.gallevo.sdk.data;

import java.util.Map;

public class TripTrail extends DataPoint {
  public double latitude;
  public double longitude;
  public int course;
  public boolean isSpeedLimitPoint;

  /**
   * Copies only timestamp, latitude, longitude and course, so isSpeedLimitPoint stays false until
   * a caller sets it.
   */
  public static TripTrail getTripTrailPoint(GPS gps) {
    TripTrail ret = new TripTrail();
    ret.timestamp = gps.timestamp;
    ret.latitude = gps.latitude;
    ret.longitude = gps.longitude;
    ret.course = gps.course;
    return ret;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof TripTrail) {
      TripTrail t = (TripTrail)o;
      // Doubles are compared with ==, and the XOR hash below ignores field order, so swapped
      // latitude and longitude values hash alike but are not equal.
      return super.equals(t) &&
             t.latitude == latitude &&
             t.longitude == longitude &&
             t.course == course &&
             t.isSpeedLimitPoint == isSpeedLimitPoint;
    }
    return false;
  }


  @Override
  public int hashCode() {
    return super.hashCode() ^
           Double.valueOf(latitude).hashCode() ^
           Double.valueOf(longitude).hashCode() ^
           Integer.valueOf(course).hashCode() ^
           Boolean.valueOf(isSpeedLimitPoint).hashCode();
  }

  @Override
  public int uploadSizeBytes() {
    // A fixed 28 bytes per point, whatever it holds.
    return (4 + 4 + 4) + 8 + 8;
  }

  /**
   * Convert the DataPoint into a Map for upload.
   *
   * @return Map
   */
  @Override
  public Map<String, Object> asMapForUpload() {
    Map<String, Object> m = super.asMapForUpload();
    m.remove("isSpeedLimitPoint"); // not to be uploaded
    return m;
  }

}
