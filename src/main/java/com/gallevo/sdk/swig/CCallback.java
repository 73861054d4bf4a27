/*
 * SWIG director proxy over a native callback object, which lets native code call saveEvent on a
 * Java subclass. The Java object holds the native pointer and an ownership flag. delete frees
 * native memory only while this proxy owns it, and the finalizer calls delete.
 */
package com.gallevo.sdk.swig;

public class CCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Zeroing the pointer turns any later call, including the one from finalize, into a no-op.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    zdswigJNI.CCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    zdswigJNI.CCallback_change_ownership(this, swigCPtr, true);
  }

  /**
   * Subclasses go through the explicit entry point, which runs the native base implementation
   * instead of dispatching back to the Java override.
   */
  public void saveEvent(CEvent event) {
    if (getClass() == CCallback.class)
      zdswigJNI.CCallback_saveEvent(swigCPtr, this, CEvent.getCPtr(event), event);
    else zdswigJNI.CCallback_saveEventSwigExplicitCCallback(
        swigCPtr, this, CEvent.getCPtr(event), event);
  }

  public CCallback() {
    this(zdswigJNI.new_CCallback(), true);
    zdswigJNI.CCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
