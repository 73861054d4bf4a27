/*
 * Wraps a native store of past GPS and motion samples. The no-argument constructor creates the
 * native object and links it back to this Java instance through the director_connect call. getGps
 * and getMotion return lists that the caller owns. swigCMemOwn records whether delete should free
 * the native object, and the release and take methods change that flag together with the native
 * side.
 */
package com.gallevo.sdk.swig;

//     Class that contains the past GPS and Motion samples
public class CDataSource {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership first, so delete only zeroes the pointer and leaves the native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    zdswigJNI.CDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    zdswigJNI.CDataSource_change_ownership(this, swigCPtr, true);
  }

  public CGpsList getGps(long startTimestamp, long endTimestamp, boolean backwards,
                         int maxCount) {
    // The true flag makes the returned list own its native memory, which its own delete or
    // finalize frees.
    return new CGpsList(zdswigJNI.CDataSource_getGps(swigCPtr, this, startTimestamp, endTimestamp,
            backwards, maxCount), true);
  }

  public CMotionList getMotion(long startTimestamp, long endTimestamp, boolean backwards,
                               int maxCount) {
    return new CMotionList(zdswigJNI.CDataSource_getMotion(swigCPtr, this, startTimestamp,
            endTimestamp, backwards, maxCount), true);
  }

  public CDataSource() {
    this(zdswigJNI.new_CDataSource(), true);
    // Runs after this(...), so swigCPtr and swigCMemOwn already hold the new native object's
    // values when they are passed on.
    zdswigJNI.CDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
