/*
 * Wraps a native detector built for one driver exit direction, which is passed in as its integer
 * swigValue. A trip is bracketed by startTrip and endTrip, each given a timestamp, and motion and
 * GPS samples are forwarded in between. getDriverPassengerDetectionStatus maps the native integer
 * result back through CDriverPassengerDetectionStatus.swigToEnum. getDebugData and getDetectorId
 * return the native strings as they come, and delete frees the native object once, also when
 * finalize runs.
 */
package com.gallevo.sdk.swig;

public class CDriverPassengerDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CDriverPassengerDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CDriverPassengerDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CDriverPassengerDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CDriverPassengerDetector(CDriverExitDirection exitDirection) {
    // exitDirection is dereferenced here, so a null argument throws NullPointerException before
    // any native object is created.
    this(zdswigJNI.new_CDriverPassengerDetector(exitDirection.swigValue()), true);
  }

  public void startTrip(long timestamp) {
    zdswigJNI.CDriverPassengerDetector_startTrip(swigCPtr, this, timestamp);
  }

  public void endTrip(long timestamp, boolean stillInTrip) {
    zdswigJNI.CDriverPassengerDetector_endTrip(swigCPtr, this, timestamp, stillInTrip);
  }

  public CDriverPassengerDetectionStatus getDriverPassengerDetectionStatus() {
    return CDriverPassengerDetectionStatus.swigToEnum(zdswigJNI.CDriverPassengerDetector_getDriverPassengerDetectionStatus(swigCPtr, this));
  }

  public void processMotion(CMotion motion) {
    zdswigJNI.CDriverPassengerDetector_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

  public void processGps(CGps gps) {
    zdswigJNI.CDriverPassengerDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public String getDebugData() {
    return zdswigJNI.CDriverPassengerDetector_getDebugData(swigCPtr, this);
  }

  public String getDetectorId() {
    return zdswigJNI.CDriverPassengerDetector_getDetectorId(swigCPtr, this);
  }

}
