/*
 * Wraps a native bicycling detector whose pointer is held in swigCPtr. The constructor creates the
 * native object, and start, processMotion and processGps forward to it. stop and detectionStatus
 * turn the native integer result into a CDetectionStatus. delete frees the native object once, and
 * finalize calls delete when the wrapper is collected.
 */
package com.gallevo.sdk.swig;

public class CBicyclingDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CBicyclingDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CBicyclingDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer is zeroed after it, so a second
   * call, whether from code or from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CBicyclingDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CBicyclingDetector() {
    this(zdswigJNI.new_CBicyclingDetector(), true);
  }

  public void start() {
    zdswigJNI.CBicyclingDetector_start(swigCPtr, this);
  }

  public CDetectionStatus stop() {
    return CDetectionStatus.swigToEnum(zdswigJNI.CBicyclingDetector_stop(swigCPtr, this));
  }

  public CDetectionStatus detectionStatus() {
    return CDetectionStatus.swigToEnum(zdswigJNI.CBicyclingDetector_detectionStatus(swigCPtr, this));
  }

  public void processMotion(CMotion motion) {
    zdswigJNI.CBicyclingDetector_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

  public void processGps(CGps gps) {
    zdswigJNI.CBicyclingDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

}
