/*
 * Wraps an Android Location fix as framework event data that can be passed between processes as a
 * Parcelable. updateFrom copies the fix's time, provider, coordinates, bearing, speed, altitude
 * and accuracy into plain fields. Those fields, not the wrapped Location, drive toString, equals
 * and hashCode. writeToParcel and the package-private Parcel constructor write and read the
 * Location followed by the same eight fields in one fixed order, so the two must change together.
 */
package com.miritec.android.sensorframework.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.sensorframework.SensorEventData;

public class LocationEventData extends SensorEventData<Location> {
  private double altitude;
  private float accuracy;
  private float bearing;
  private double latitude;
  private double longitude;
  private String provider;
  private float speed;
  private long timestamp;
  /**
   * Parcelable factory that Android looks up by this exact field name when unparceling; it
   * rebuilds each instance through the Parcel constructor.
   */
  public static final Parcelable.Creator<LocationEventData> CREATOR = new Parcelable.Creator<LocationEventData>() {
    @Override
    public LocationEventData createFromParcel(Parcel parcel) {
      return new LocationEventData(parcel);
    }

    @Override
    public LocationEventData[] newArray(int size) {
      return new LocationEventData[size];
    }
  };

  public LocationEventData(Location locationData) {
    super(locationData);
  }

  LocationEventData(Parcel parcel) {
    // Reads must follow the write order in writeToParcel exactly: Location first, then timestamp,
    // provider, latitude, longitude, bearing, speed, altitude and accuracy. Reading any field out
    // of place shifts every later value. Here the fields are filled from the parcel directly, not
    // through updateFrom.
    super(parcel.readParcelable(Location.class.getClassLoader()), false);
    this.timestamp = parcel.readLong();
    this.provider = parcel.readString();
    this.latitude = parcel.readDouble();
    this.longitude = parcel.readDouble();
    this.bearing = parcel.readFloat();
    this.speed = parcel.readFloat();
    this.altitude = parcel.readDouble();
    this.accuracy = parcel.readFloat();
  }

  public Location getLocation() {
    return getData();
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeParcelable(getData(), flags);
    parcel.writeLong(this.timestamp);
    parcel.writeString(this.provider);
    parcel.writeDouble(this.latitude);
    parcel.writeDouble(this.longitude);
    parcel.writeFloat(this.bearing);
    parcel.writeFloat(this.speed);
    parcel.writeDouble(this.altitude);
    parcel.writeFloat(this.accuracy);
  }

  @Override
  protected void updateFrom(Location location) {
    // A null fix leaves every field at its previous value, which on a fresh instance is zero or
    // null.
    if(location != null) {
      this.timestamp = location.getTime();
      this.provider = location.getProvider();
      this.latitude = location.getLatitude();
      this.longitude = location.getLongitude();
      this.bearing = location.getBearing();
      this.speed = location.getSpeed();
      this.altitude = location.getAltitude();
      this.accuracy = location.getAccuracy();
    }
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("LocationEventData{timestamp=").append(this.timestamp).append(", provider=\'").append(this.provider).append('\'').append(", latitude=").append(this.latitude).append(", longitude=").append(this.longitude).append(", bearing=").append(this.bearing).append(", speed=").append(this.speed).append(", altitude=").append(this.altitude).append(", accuracy=").append(this.accuracy).append('}');
    return sb.toString();
  }

  /**
   * Equality covers only the copied fields, not the wrapped Location or any state held by the
   * superclass, and it requires the exact same runtime class.
   */
  public boolean equals(Object other) {
    LocationEventData data;
    if(this == (other)) {
      return true;
    }

    if(((other) == null) || (this.getClass() != other.getClass())) {
      return false;
    }

    data = ((LocationEventData)other);
    if(this.timestamp != data.timestamp) {
      return false;
    }

    // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as different from -0.0,
    // unlike ==.
    if(Double.compare(data.latitude, this.latitude) != 0) {
      return false;
    }

    if(Double.compare(data.longitude, this.longitude) != 0) {
      return false;
    }

    if(Float.compare(data.bearing, this.bearing) != 0) {
      return false;
    }

    if(Float.compare(data.speed, this.speed) != 0) {
      return false;
    }

    if(Double.compare(data.altitude, this.altitude) != 0) {
      return false;
    }

    if(Float.compare(data.accuracy, this.accuracy) != 0) {
      return false;
    }

    // Provider is compared last and may be null on either side; two null providers count as equal.
    if(this.provider != null) {
      return this.provider.equals(data.provider);
    }
    return data.provider == null;
  }

  public int hashCode() {
    long temp;
    // Folds the 64-bit timestamp into 32 bits by XORing its high half into its low half. For
    // example, 0x100000002 becomes 0x100000003, which casts to 3. Each later field is added after
    // the running result is multiplied by 31.
    int result = ((int)(this.timestamp ^ (this.timestamp >>> 32)));
    result = (result * 31) + ((this.provider != null) ? this.provider.hashCode() : 0);
    temp = Double.doubleToLongBits(this.latitude);
    result = (result * 31) + ((int)(temp ^ (temp >>> 32)));
    temp = Double.doubleToLongBits(this.longitude);
    result = (result * 31) + ((int)(temp ^ (temp >>> 32)));
    // Both 0.0f and -0.0f contribute 0 here, because -0.0f != 0.0f is false; objects that are
    // equal still hash alike.
    result = (result * 31) + ((this.bearing != 0.0f) ? Float.floatToIntBits(this.bearing) : 0);
    result = (result * 31) + ((this.speed != 0.0f) ? Float.floatToIntBits(this.speed) : 0);
    temp = Double.doubleToLongBits(this.altitude);
    result = (result * 31) + ((int)(temp ^ (temp >>> 32)));
    result = (result * 31) + ((this.accuracy != 0.0f) ? Float.floatToIntBits(this.accuracy) : 0);
    return result;
  }
}
