/*
 * Bundles one Trip with its events, trail points and optional speed-limit query points, and
 * flattens them all into a single nested upload map. isPartOfTripSummary lets callers check
 * whether a data point class is one of the listed types.
 */
package com.gallevo.sdk.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a collection of all the data
 * required for a single Trip.
 */
public class TripSummary extends DataPoint {
  public Trip trip;
  public List<Event> events;
  public List<TripTrail> tripTrail;
  public List<SpeedLimitQueryPoint> speedLimitQueryPoints;
  public boolean summaryOnly;

  public TripSummary() {
    // Empty constructor
  }

  /**
   * Convert the DataPoint into a Map for upload.
   *
   * @return Map
   */
  @Override
  public Map<String, Object> asMapForUpload() {
    // Builds a fresh map instead of starting from the base map, so only the keys put below are
    // sent. trip, events and tripTrail must be non-null, or this throws a NullPointerException.
    Map<String, Object> m = new HashMap<>();
    m.put("trip", trip.asMapForUpload());

    List<Object> e = new ArrayList<>();
    for (Event event : events) {
      e.add(event.asMapForUpload());
    }
    m.put("events", e);

    List<Object> t = new ArrayList<>();
    for (TripTrail point : tripTrail) {
      t.add(point.asMapForUpload());
    }
    m.put("trail", t);

    // do not add speedlimitqueries point, if they are empty
    if (speedLimitQueryPoints != null && !speedLimitQueryPoints.isEmpty()) {
      List<Object> s = new ArrayList<>();
      for (SpeedLimitQueryPoint point : speedLimitQueryPoints) {
        Map<String, Object> mm = new HashMap<>();
        // Each point's timestamp is sent under speedLimitBeginTimestamp, and rawSpeed is sent as
        // integer millionths: 12.5 becomes 12500000.
        mm.put("speedLimitBeginTimestamp", point.timestamp);
        mm.put("latitude", point.latitude);
        mm.put("longitude", point.longitude);
        mm.put("rawSpeed", (int) (point.rawSpeed * 1e6));
        mm.put("course", point.course);
        s.add(mm);
      }
      m.put("speed_limit_query_points", s);
    }

    m.put("summary_only", summaryOnly);
    return m;
  }

  @Override
  public int uploadSizeBytes() {
    // A fixed 150 KiB (153600 bytes) per summary, however many events or points it holds.
    return 150 * 1024;
  }

  /**
   * Determines if this class DataPoint is part of tripSummary or not.
   */
  public static boolean isPartOfTripSummary(Class<? extends DataPoint> dataPointClass) {
    // Matches exact classes with ==, so a subclass of any listed class returns false.
    return dataPointClass == TripSummary.class ||
        dataPointClass == Trip.class ||
        dataPointClass == Event.class ||
        dataPointClass == TripTrail.class ||
        dataPointClass == GPSDerivedFeature.class;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o))  return false;

    TripSummary that = (TripSummary) o;

    // trip, events and tripTrail must be non-null here too; only speedLimitQueryPoints is
    // null-checked. A null list and an empty list count as different here, even though both upload
    // without the key.
    if (summaryOnly != that.summaryOnly) return false;
    if (!trip.equals(that.trip)) return false;
    if (!events.equals(that.events)) return false;
    if (!tripTrail.equals(that.tripTrail)) return false;
    return speedLimitQueryPoints != null ? speedLimitQueryPoints.equals(that.speedLimitQueryPoints) : that.speedLimitQueryPoints == null;

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + trip.hashCode();
    result = 31 * result + events.hashCode();
    result = 31 * result + tripTrail.hashCode();
    result = 31 * result + (speedLimitQueryPoints != null ? speedLimitQueryPoints.hashCode() : 0);
    result = 31 * result + (summaryOnly ? 1 : 0);
    return result;
  }
}
