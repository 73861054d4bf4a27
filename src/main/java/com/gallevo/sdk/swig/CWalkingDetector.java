/*
 * Java proxy over a native walking detector that is built around a CWalkingDetectorCallback.
 * Detection is switched on and off, and motion and GPS samples are passed through to native code.
 */
package com.gallevo.sdk.swig;

public class CWalkingDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CWalkingDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CWalkingDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CWalkingDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The callback is passed both as a native address and as a Java object; a null callback becomes
   * address 0.
   */
  public CWalkingDetector(CWalkingDetectorCallback callback) {
    this(zdswigJNI.new_CWalkingDetector(CWalkingDetectorCallback.getCPtr(callback), callback), true);
  }

  public void enableDetection() {
    zdswigJNI.CWalkingDetector_enableDetection(swigCPtr, this);
  }

  public void disableDetection() {
    zdswigJNI.CWalkingDetector_disableDetection(swigCPtr, this);
  }

  /**
   * Samples are passed by native address, so a deleted CMotion arrives as 0.
   */
  public void processMotion(CMotion motion) {
    zdswigJNI.CWalkingDetector_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

  public void processGps(CGps gps) {
    zdswigJNI.CWalkingDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

}
