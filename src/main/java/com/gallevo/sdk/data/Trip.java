/*
 * Describes one trip as a mutable record of timing, distance, speeds, identifiers, device details
 * and the settings in force, with its own value equality and a fixed upload size. timezone takes
 * the device's default zone ID when the object is created. averageSpeed and maxSpeed start at -1
 * rather than 0. The copy constructor, equals and hashCode each list the fields by hand, so a new
 * field must be added to all three.
 */
package com.gallevo.sdk.data;

import java.util.Objects;
import java.util.TimeZone;

public class Trip extends DataPoint {
  public double driveTime;
  public double distance;
  public long timestampEnd;
  public String trackingId;
  public String sessionId;
  public String tripType;
  public String timezone = TimeZone.getDefault().getID();
  public String deviceMode;
  public String deviceType;
  public String deviceVersion;
  public String buildNumber;
  public String tripEndReason;
  public double averageSpeed = -1;
  public double maxSpeed = -1;
  public boolean autoStart;
  public int accelerometerFrequency;
  public double minDriveSpeedMPS;
  public boolean isValid = true;
  public int maxIdleTimeSeconds;

  public Trip() {
    // Empty constructor
  }

  @SuppressWarnings("unused")
  public Trip(Trip trip) {
    // Copies timestamp and every field declared in Trip. Strings are shared by reference, and
    // since String is immutable neither copy can change the other's text.
    this.timestamp = trip.timestamp;
    this.trackingId = trip.trackingId;
    this.sessionId = trip.sessionId;
    this.tripType = trip.tripType;
    this.timestampEnd = trip.timestampEnd;
    this.timezone = trip.timezone;
    this.deviceMode = trip.deviceMode;
    this.deviceType = trip.deviceType;
    this.deviceVersion = trip.deviceVersion;
    this.buildNumber = trip.buildNumber;
    this.driveTime = trip.driveTime;
    this.distance = trip.distance;
    this.averageSpeed = trip.averageSpeed;
    this.maxSpeed = trip.maxSpeed;
    this.autoStart = trip.autoStart;
    this.accelerometerFrequency = trip.accelerometerFrequency;
    this.minDriveSpeedMPS = trip.minDriveSpeedMPS;
    this.maxIdleTimeSeconds = trip.maxIdleTimeSeconds;
    this.tripEndReason = trip.tripEndReason;
    this.isValid = trip.isValid;
  }

  @Override
  public boolean equals(Object o) {
    // Comparing getClass() rather than using instanceof means a Trip subclass is never equal to a
    // plain Trip. Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
    // matching the doubleToLongBits hashing below. Objects.equals lets any string field be null.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    Trip trip = (Trip) o;

    return timestampEnd == trip.timestampEnd
      && Double.compare(trip.driveTime, driveTime) == 0
      && Double.compare(trip.distance, distance) == 0
      && Double.compare(trip.averageSpeed, averageSpeed) == 0
      && Double.compare(trip.maxSpeed, maxSpeed) == 0
      && autoStart == trip.autoStart
      && accelerometerFrequency == trip.accelerometerFrequency
      && Double.compare(trip.minDriveSpeedMPS, minDriveSpeedMPS) == 0
      && maxIdleTimeSeconds == trip.maxIdleTimeSeconds
      && isValid == trip.isValid
      && Objects.equals(trackingId, trip.trackingId)
      && Objects.equals(sessionId, trip.sessionId)
      && Objects.equals(tripType, trip.tripType)
      && Objects.equals(timezone, trip.timezone)
      && Objects.equals(deviceMode, trip.deviceMode)
      && Objects.equals(deviceType, trip.deviceType)
      && Objects.equals(deviceVersion, trip.deviceVersion)
      && Objects.equals(buildNumber, trip.buildNumber)
      && Objects.equals(tripEndReason, trip.tripEndReason);

  }

  @Override
  public int hashCode() {
    // A 31-multiplier chain over the same fields equals checks. Each long or double bit pattern is
    // folded to an int by XORing its high half into its low half: for timestampEnd 4294967297
    // (2^32+1) the fold is (2^32+1) ^ 1 = 2^32, which casts to 0.
    int result = super.hashCode();
    result = 31 * result + Objects.hashCode(trackingId);
    result = 31 * result + Objects.hashCode(sessionId);
    result = 31 * result + Objects.hashCode(tripType);
    result = 31 * result + (int) (timestampEnd ^ (timestampEnd >>> 32));
    result = 31 * result + Objects.hashCode(timezone);
    result = 31 * result + Objects.hashCode(deviceMode);
    result = 31 * result + Objects.hashCode(deviceType);
    result = 31 * result + Objects.hashCode(deviceVersion);
    result = 31 * result + Objects.hashCode(buildNumber);
    long temp;
    temp = Double.doubleToLongBits(driveTime);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(distance);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(averageSpeed);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(maxSpeed);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (autoStart ? 1 : 0);
    result = 31 * result + accelerometerFrequency;
    temp = Double.doubleToLongBits(minDriveSpeedMPS);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + maxIdleTimeSeconds;
    result = 31 * result + Objects.hashCode(tripEndReason);
    result = 31 * result + (isValid ? 1 : 0);
    return result;
  }

  @Override
  public int uploadSizeBytes() {
    // A fixed size per trip, independent of the lengths of the strings it holds.
    return 164;
  }
}
