/*
 * SWIG director proxy for the walking detector's callback, which lets a Java subclass override
 * walkingDetected and walkingStopped and have them called from native code. Ownership of the
 * native object can move between Java and native through swigReleaseOwnership and
 * swigTakeOwnership.
 */
package com.gallevo.sdk.swig;

public class CWalkingDetectorCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CWalkingDetectorCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CWalkingDetectorCallback obj) {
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
        zdswigJNI.delete_CWalkingDetectorCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared before delete, so the native object is left alone and only the pointer is
   * dropped.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    zdswigJNI.CWalkingDetectorCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    zdswigJNI.CWalkingDetectorCallback_change_ownership(this, swigCPtr, true);
  }

  public void walkingDetected(long timestamp) {
    zdswigJNI.CWalkingDetectorCallback_walkingDetected(swigCPtr, this, timestamp);
  }

  public void walkingStopped(long timestamp) {
    zdswigJNI.CWalkingDetectorCallback_walkingStopped(swigCPtr, this, timestamp);
  }

  /**
   * Creates the native object and connects it to this Java object, so native calls reach the
   * overrides.
   */
  public CWalkingDetectorCallback() {
    this(zdswigJNI.new_CWalkingDetectorCallback(), true);
    zdswigJNI.CWalkingDetectorCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
