/*
 * Java proxy for one native motion sample: three acceleration axes, three gyroscope axes, roll,
 * pitch and yaw, a quaternion, a proximity flag and a timestamp. Every getter and setter reads or
 * writes the native field through zdswigJNI on each call, and no value is kept on the Java side.
 * CEventManager and CWalkingDetector receive instances by their native address.
 */
package com.gallevo.sdk.swig;

public class CMotion {
  /**
   * Native address of the sample; delete sets it to 0.
   */
  private transient long swigCPtr;
  /**
   * True while this proxy is responsible for freeing the native sample.
   */
  protected transient boolean swigCMemOwn;

  protected CMotion(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to address 0, so passing a null sample does not fail in this lookup.
   */
  protected static long getCPtr(CMotion obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both free the same native
   * sample; the owner flag is cleared before the native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CMotion(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Setters write straight into the native object, so any other holder of this address sees the
   * change.
   */
  public void setAccelerationX(double value) {
    zdswigJNI.CMotion_accelerationX_set(swigCPtr, this, value);
  }

  public double getAccelerationX() {
    return zdswigJNI.CMotion_accelerationX_get(swigCPtr, this);
  }

  public void setAccelerationY(double value) {
    zdswigJNI.CMotion_accelerationY_set(swigCPtr, this, value);
  }

  public double getAccelerationY() {
    return zdswigJNI.CMotion_accelerationY_get(swigCPtr, this);
  }

  public void setAccelerationZ(double value) {
    zdswigJNI.CMotion_accelerationZ_set(swigCPtr, this, value);
  }

  public double getAccelerationZ() {
    return zdswigJNI.CMotion_accelerationZ_get(swigCPtr, this);
  }

  public void setGyroscopeX(double value) {
    zdswigJNI.CMotion_gyroscopeX_set(swigCPtr, this, value);
  }

  public double getGyroscopeX() {
    return zdswigJNI.CMotion_gyroscopeX_get(swigCPtr, this);
  }

  public void setGyroscopeY(double value) {
    zdswigJNI.CMotion_gyroscopeY_set(swigCPtr, this, value);
  }

  public double getGyroscopeY() {
    return zdswigJNI.CMotion_gyroscopeY_get(swigCPtr, this);
  }

  public void setGyroscopeZ(double value) {
    zdswigJNI.CMotion_gyroscopeZ_set(swigCPtr, this, value);
  }

  public double getGyroscopeZ() {
    return zdswigJNI.CMotion_gyroscopeZ_get(swigCPtr, this);
  }

  /**
   * Orientation angles are stored as given; no conversion happens in Java.
   */
  public void setRoll(double value) {
    zdswigJNI.CMotion_roll_set(swigCPtr, this, value);
  }

  public double getRoll() {
    return zdswigJNI.CMotion_roll_get(swigCPtr, this);
  }

  public void setPitch(double value) {
    zdswigJNI.CMotion_pitch_set(swigCPtr, this, value);
  }

  public double getPitch() {
    return zdswigJNI.CMotion_pitch_get(swigCPtr, this);
  }

  public void setYaw(double value) {
    zdswigJNI.CMotion_yaw_set(swigCPtr, this, value);
  }

  public double getYaw() {
    return zdswigJNI.CMotion_yaw_get(swigCPtr, this);
  }

  /**
   * Quaternion components are set one at a time, and nothing here normalizes them.
   */
  public void setQuaternionX(double value) {
    zdswigJNI.CMotion_quaternionX_set(swigCPtr, this, value);
  }

  public double getQuaternionX() {
    return zdswigJNI.CMotion_quaternionX_get(swigCPtr, this);
  }

  public void setQuaternionY(double value) {
    zdswigJNI.CMotion_quaternionY_set(swigCPtr, this, value);
  }

  public double getQuaternionY() {
    return zdswigJNI.CMotion_quaternionY_get(swigCPtr, this);
  }

  public void setQuaternionZ(double value) {
    zdswigJNI.CMotion_quaternionZ_set(swigCPtr, this, value);
  }

  public double getQuaternionZ() {
    return zdswigJNI.CMotion_quaternionZ_get(swigCPtr, this);
  }

  public void setQuaternionW(double value) {
    zdswigJNI.CMotion_quaternionW_set(swigCPtr, this, value);
  }

  public double getQuaternionW() {
    return zdswigJNI.CMotion_quaternionW_get(swigCPtr, this);
  }

  public void setProximity(boolean value) {
    zdswigJNI.CMotion_proximity_set(swigCPtr, this, value);
  }

  public boolean getProximity() {
    return zdswigJNI.CMotion_proximity_get(swigCPtr, this);
  }

  /**
   * The timestamp is a long, unlike the double-valued sensor fields.
   */
  public void setTimestamp(long value) {
    zdswigJNI.CMotion_timestamp_set(swigCPtr, this, value);
  }

  public long getTimestamp() {
    return zdswigJNI.CMotion_timestamp_get(swigCPtr, this);
  }

  /**
   * Full constructor: the argument order follows the getters above, from accX through timestamp.
   */
  public CMotion(double accX, double accY, double accZ, double gyroX, double gyroY, double gyroZ, double roll, double pitch, double yaw, double quatX, double quatY, double quatZ, double quatW, boolean proximity, long timestamp) {
    this(zdswigJNI.new_CMotion__SWIG_0(accX, accY, accZ, gyroX, gyroY, gyroZ, roll, pitch, yaw, quatX, quatY, quatZ, quatW, proximity, timestamp), true);
  }

  /**
   * Default native sample, owned by this proxy.
   */
  public CMotion() {
    this(zdswigJNI.new_CMotion__SWIG_1(), true);
  }

  /**
   * Creates a new native sample from other's, owned by this proxy.
   */
  public CMotion(CMotion other) {
    this(zdswigJNI.new_CMotion__SWIG_2(CMotion.getCPtr(other), other), true);
  }

}
