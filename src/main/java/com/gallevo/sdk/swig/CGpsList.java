/*
 * Wraps a native growable sequence of GPS samples, and every method forwards to the native list
 * through swigCPtr. Both public constructors create a list that this wrapper owns; the second is
 * sized by count. Elements are read with get, which returns a non-owning wrapper, and written with
 * add or set, which pass the sample's native pointer.
 */
package com.gallevo.sdk.swig;

//     Sequence container of GPS samples
public class CGpsList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CGpsList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CGpsList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CGpsList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CGpsList() {
    this(zdswigJNI.new_CGpsList__SWIG_0(), true);
  }

  public CGpsList(long count) {
    this(zdswigJNI.new_CGpsList__SWIG_1(count), true);
  }

  /**
   * Sizes and capacities come back as long, while get and set still take an int index.
   */
  public long size() {
    return zdswigJNI.CGpsList_size(swigCPtr, this);
  }

  public long capacity() {
    return zdswigJNI.CGpsList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    zdswigJNI.CGpsList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return zdswigJNI.CGpsList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    zdswigJNI.CGpsList_clear(swigCPtr, this);
  }

  public void add(CGps x) {
    zdswigJNI.CGpsList_add(swigCPtr, this, CGps.getCPtr(x), x);
  }

  public CGps get(int i) {
    // The false flag marks the returned CGps as not owning the element it refers to.
    return new CGps(zdswigJNI.CGpsList_get(swigCPtr, this, i), false);
  }

  public void set(int i, CGps val) {
    zdswigJNI.CGpsList_set(swigCPtr, this, i, CGps.getCPtr(val), val);
  }

}
