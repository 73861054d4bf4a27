/*
 * Wraps a native growable sequence of motion samples in the same way as CGpsList. Every call
 * passes swigCPtr to the native list, and both constructors produce an owning list, as does
 * CDataSource.getMotion. Samples go in through add or set by their native pointer and come out
 * through get.
 */
package com.gallevo.sdk.swig;

//     Sequence container of Motion samples
public class CMotionList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CMotionList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CMotionList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before freeing and the pointer is zeroed after, so repeated calls and a
   * later finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CMotionList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CMotionList() {
    this(zdswigJNI.new_CMotionList__SWIG_0(), true);
  }

  public CMotionList(long count) {
    this(zdswigJNI.new_CMotionList__SWIG_1(count), true);
  }

  public long size() {
    return zdswigJNI.CMotionList_size(swigCPtr, this);
  }

  public long capacity() {
    return zdswigJNI.CMotionList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    zdswigJNI.CMotionList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return zdswigJNI.CMotionList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    zdswigJNI.CMotionList_clear(swigCPtr, this);
  }

  public void add(CMotion x) {
    zdswigJNI.CMotionList_add(swigCPtr, this, CMotion.getCPtr(x), x);
  }

  public CMotion get(int i) {
    // The false flag marks the returned CMotion as not owning the element it refers to.
    return new CMotion(zdswigJNI.CMotionList_get(swigCPtr, this, i), false);
  }

  public void set(int i, CMotion val) {
    zdswigJNI.CMotionList_set(swigCPtr, this, i, CMotion.getCPtr(val), val);
  }

}
