package com.gallevo.sdk.swig;

/**
 * Wraps a native GPS sample. swigCPtr holds the native address, and swigCMemOwn says whether this
 * wrapper frees it.
 */
public class CGps {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CGps(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CGps obj) {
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
        zdswigJNI.delete_CGps(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
