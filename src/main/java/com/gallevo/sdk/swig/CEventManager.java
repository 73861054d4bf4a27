/*
 * Java proxy over a native event manager. Detectors are enabled with a type and a callback. Trip
 * start, motion samples, GPS samples and trip end are then passed through to native code for
 * processing.
 */
package com.gallevo.sdk.swig;

public class CEventManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CEventManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CEventManager obj) {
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
        zdswigJNI.delete_CEventManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void enableDetector(CDetectorType type, CCallback cb) {
    // The enum is sent as its swigValue integer, and the callback is sent both as a native address
    // and as a Java object, so a null callback goes as address 0.
    zdswigJNI.CEventManager_enableDetector(swigCPtr, this, type.swigValue(), CCallback.getCPtr(cb), cb);
  }

  public void processTripStart(long timeStamp) {
    zdswigJNI.CEventManager_processTripStart(swigCPtr, this, timeStamp);
  }

  public void processMotion(CMotion motion) {
    zdswigJNI.CEventManager_processMotion(swigCPtr, this, CMotion.getCPtr(motion), motion);
  }

  public void processGps(CGps gps) {
    zdswigJNI.CEventManager_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public void processTripEnd(long timeStamp) {
    zdswigJNI.CEventManager_processTripEnd(swigCPtr, this, timeStamp);
  }

  public void disableDetectors() {
    zdswigJNI.CEventManager_disableDetectors(swigCPtr, this);
  }

  public int getEnabledDetectorCount() {
    return zdswigJNI.CEventManager_getEnabledDetectorCount(swigCPtr, this);
  }

  /**
   * The new native manager is owned by this proxy.
   */
  public CEventManager() {
    this(zdswigJNI.new_CEventManager(), true);
  }

}
