/*
 * Holds one immutable motion sample (acceleration, gyroscope, roll/pitch/yaw, proximity and
 * quaternion values plus a timestamp) and turns it into an upload map. Callers fill the public
 * fields of the nested mutable builder and call build() or toDataPoint(), which pass them to the
 * private constructor. The copy constructor clones an existing sample. On upload, every numeric
 * reading except the quaternion is scaled to an integer, and the quaternion is left out.
 */
package com.gallevo.sdk.data;

import android.support.annotation.Keep;

import java.util.Map;

public class Motion extends DataPoint {
  public final double accelerationX;
  public final double accelerationY;
  public final double accelerationZ;
  public final double gyroscopeX;
  public final double gyroscopeY;
  public final double gyroscopeZ;
  public final double roll;
  public final double pitch;
  public final double yaw;
  public final boolean proximity;
  public final double quaternionX;
  public final double quaternionY;
  public final double quaternionZ;
  public final double quaternionW;

  @Keep
  public static Class<?> getBuilderClass() {
    return MotionBuilder.class;
  }

  /**
   * The parameters list the quaternion before proximity, unlike the field order, so build() must
   * pass them in exactly this order; swapping two doubles would still compile. timestamp is
   * assigned here on the base-class field after the implicit super() call.
   */
  private Motion(double accelerationX,
                 double accelerationY,
                 double accelerationZ,
                 double gyroscopeX,
                 double gyroscopeY,
                 double gyroscopeZ,
                 double roll,
                 double pitch,
                 double yaw,
                 double quaternionX,
                 double quaternionY,
                 double quaternionZ,
                 double quaternionW,
                 boolean proximity,
                 long timestamp) {
    this.accelerationX = accelerationX;
    this.accelerationY = accelerationY;
    this.accelerationZ = accelerationZ;
    this.gyroscopeX = gyroscopeX;
    this.gyroscopeY = gyroscopeY;
    this.gyroscopeZ = gyroscopeZ;
    this.roll = roll;
    this.pitch = pitch;
    this.yaw = yaw;
    this.quaternionX = quaternionX;
    this.quaternionY = quaternionY;
    this.quaternionZ = quaternionZ;
    this.quaternionW = quaternionW;
    this.proximity = proximity;
    this.timestamp = timestamp;
  }

  /**
   * Copies every field declared in Motion; timestamp is not assigned here, so any base state p
   * carries arrives only through super(p).
   */
  public Motion(Motion p) {
    super(p);
    this.accelerationX = p.accelerationX;
    this.accelerationY = p.accelerationY;
    this.accelerationZ = p.accelerationZ;
    this.gyroscopeX = p.gyroscopeX;
    this.gyroscopeY = p.gyroscopeY;
    this.gyroscopeZ = p.gyroscopeZ;
    this.roll = p.roll;
    this.pitch = p.pitch;
    this.yaw = p.yaw;
    this.quaternionW = p.quaternionW;
    this.quaternionX = p.quaternionX;
    this.quaternionY = p.quaternionY;
    this.quaternionZ = p.quaternionZ;
    this.proximity = p.proximity;
  }

  /**
   * Mutable staging area whose fields start at 0 and false, so any field left unset builds as
   * zero. Each build() call yields a new, independent Motion from the current field values.
   */
  public static class MotionBuilder implements DataPointBuilder {
    public long timestamp;
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    public double gyroscopeX;
    public double gyroscopeY;
    public double gyroscopeZ;
    public double roll;
    public double pitch;
    public double yaw;
    public boolean proximity;
    public double quaternionX;
    public double quaternionY;
    public double quaternionZ;
    public double quaternionW;

    public Motion build() {
      return new Motion(accelerationX,
                        accelerationY,
                        accelerationZ,
                        gyroscopeX,
                        gyroscopeY,
                        gyroscopeZ,
                        roll,
                        pitch,
                        yaw,
                        quaternionX,
                        quaternionY,
                        quaternionZ,
                        quaternionW,
                        proximity,
                        timestamp);
    }

    @Override
    public DataPoint toDataPoint() {
      return build();
    }
  }

  @Override
  public boolean equals(Object o) {
    // Base state is compared through super.equals, then each reading with ==; a subclass instance
    // also passes this instanceof test.
    if (o instanceof Motion) {
      Motion m = (Motion)o;
      return super.equals(m) &&
             accelerationX == m.accelerationX &&
             accelerationY == m.accelerationY &&
             accelerationZ == m.accelerationZ &&
             gyroscopeX == m.gyroscopeX &&
             gyroscopeY == m.gyroscopeY &&
             gyroscopeZ == m.gyroscopeZ &&
             roll == m.roll &&
             pitch == m.pitch &&
             yaw == m.yaw &&
             proximity == m.proximity &&
             quaternionX == m.quaternionX &&
             quaternionY == m.quaternionY &&
             quaternionZ == m.quaternionZ &&
             quaternionW == m.quaternionW;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Per-field hashes are combined with XOR, which ignores order: a sample with accelerationX 1
    // and accelerationY 2 hashes the same as one with the two values swapped, and only equals
    // tells them apart.
    return super.hashCode() ^
           Double.valueOf(accelerationX).hashCode() ^
           Double.valueOf(accelerationY).hashCode() ^
           Double.valueOf(accelerationZ).hashCode() ^
           Double.valueOf(gyroscopeX).hashCode() ^
           Double.valueOf(gyroscopeY).hashCode() ^
           Double.valueOf(gyroscopeZ).hashCode() ^
           Double.valueOf(roll).hashCode() ^
           Double.valueOf(pitch).hashCode() ^
           Double.valueOf(yaw).hashCode() ^
           Boolean.valueOf(proximity).hashCode() ^
           Double.valueOf(quaternionX).hashCode() ^
           Double.valueOf(quaternionY).hashCode() ^
           Double.valueOf(quaternionZ).hashCode() ^
           Double.valueOf(quaternionW).hashCode();
  }

  @Override
  public Map<String, Object> asMapForUpload() {
    // Starts from the base map and overwrites each reading as an integer in millionths, truncated
    // toward zero: 9.80665 becomes 9806650 and -0.0000005 becomes 0. Java's double-to-int
    // narrowing clamps magnitudes beyond about 2147.48 to Integer.MAX_VALUE or Integer.MIN_VALUE.
    Map<String, Object> m = super.asMapForUpload();
    m.put("accelerationX", (int)(accelerationX * 1e6));
    m.put("accelerationY", (int)(accelerationY * 1e6));
    m.put("accelerationZ", (int)(accelerationZ * 1e6));
    m.put("gyroscopeX", (int)(gyroscopeX * 1e6));
    m.put("gyroscopeY", (int)(gyroscopeY * 1e6));
    m.put("gyroscopeZ", (int)(gyroscopeZ * 1e6));
    m.put("roll", (int)(roll * 1e6));
    m.put("pitch", (int)(pitch * 1e6));
    m.put("yaw", (int)(yaw * 1e6));
    m.put("proximity", proximity);
    // Removes any quaternion entries the base map holds, so the quaternion is kept on the object
    // but never uploaded.
    m.remove("quaternionX");
    m.remove("quaternionY");
    m.remove("quaternionZ");
    m.remove("quaternionW");
    return m;
  }

  @Override
  public int uploadSizeBytes() {
    // A fixed size per sample, independent of the values it holds.
    return 45;
  }

  public double accelerationXYMagnitude() {
    // Euclidean length in the X-Y plane only, with Z ignored: X=3 and Y=4 give 5 whatever Z is.
    return Math.sqrt(Math.pow(accelerationX, 2) + Math.pow(accelerationY, 2));
  }
}
