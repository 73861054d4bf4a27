/*
 * Wraps a native transit detector that is bound at construction to a CDataSource, whose native
 * pointer is passed in. Detection is switched on with a starting GPS fix, optionally with a byte
 * buffer of GIS patch data. processGps then feeds it further fixes, and it is switched off with a
 * stopping fix. isTransitSegment reports the native verdict, and addGisData passes more patch
 * bytes.
 */
package com.gallevo.sdk.swig;

public class CTransitDetector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CTransitDetector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CTransitDetector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CTransitDetector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CTransitDetector(CDataSource dataSource) {
    // Only the source's pointer and reference are passed on; the source's own ownership flag and
    // delete are left unchanged.
    this(zdswigJNI.new_CTransitDetector(CDataSource.getCPtr(dataSource), dataSource), true);
  }

  public void enableDetection(CGps startGps) {
    zdswigJNI.CTransitDetector_enableDetection__SWIG_0(swigCPtr, this, CGps.getCPtr(startGps), startGps);
  }

  public void disableDetection(CGps stopGps) {
    zdswigJNI.CTransitDetector_disableDetection(swigCPtr, this, CGps.getCPtr(stopGps), stopGps);
  }

  public void processGps(CGps gps) {
    zdswigJNI.CTransitDetector_processGps(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public boolean isTransitSegment() {
    return zdswigJNI.CTransitDetector_isTransitSegment(swigCPtr, this);
  }

  /**
   * The byte array is handed to native code as it is, and the two enableDetection overloads reach
   * separate native entry points.
   */
  public void enableDetection(CGps startGps, byte[] gisPatchBuffer) {
    zdswigJNI.CTransitDetector_enableDetection__SWIG_1(swigCPtr, this, CGps.getCPtr(startGps), startGps, gisPatchBuffer);
  }

  public void addGisData(byte[] gisPatchBuffer) {
    zdswigJNI.CTransitDetector_addGisData(swigCPtr, this, gisPatchBuffer);
  }

}
