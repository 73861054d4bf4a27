/*
 * Java proxy for a native event record. The timestamps, type, start and end coordinates and
 * severity are read-only, while the detector id and data strings can also be set. All of these
 * live in native memory and are reached through zdswigJNI on each call.
 */
package com.gallevo.sdk.swig;

public class CEvent {
  /**
   * Native address of the event; it becomes 0 once the event is deleted.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null proxy to the native null address 0.
   */
  protected static long getCPtr(CEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees native memory only when this proxy owns it; a proxy that borrows the object just drops
   * its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getTimestamp() {
    return zdswigJNI.CEvent_timestamp_get(swigCPtr, this);
  }

  public long getTimestampEnd() {
    return zdswigJNI.CEvent_timestampEnd_get(swigCPtr, this);
  }

  public int getEventType() {
    return zdswigJNI.CEvent_eventType_get(swigCPtr, this);
  }

  public double getLatitudeEnd() {
    return zdswigJNI.CEvent_latitudeEnd_get(swigCPtr, this);
  }

  public double getLongitudeEnd() {
    return zdswigJNI.CEvent_longitudeEnd_get(swigCPtr, this);
  }

  public double getLatitudeStart() {
    return zdswigJNI.CEvent_latitudeStart_get(swigCPtr, this);
  }

  public double getLongitudeStart() {
    return zdswigJNI.CEvent_longitudeStart_get(swigCPtr, this);
  }

  public int getSeverity() {
    return zdswigJNI.CEvent_severity_get(swigCPtr, this);
  }

  public void setEventDetectorId(String value) {
    zdswigJNI.CEvent_eventDetectorId_set(swigCPtr, this, value);
  }

  public String getEventDetectorId() {
    return zdswigJNI.CEvent_eventDetectorId_get(swigCPtr, this);
  }

  public void setData(String value) {
    zdswigJNI.CEvent_data_set(swigCPtr, this, value);
  }

  public String getData() {
    return zdswigJNI.CEvent_data_get(swigCPtr, this);
  }

  /**
   * Allocates a new native event owned by this proxy, so delete or finalization frees it.
   */
  public CEvent(long ts, long tsEnd, int eventType, double latStart, double lngStart, double latEnd, double lngEnd, int severity, String eventDetectorId, String data) {
    this(zdswigJNI.new_CEvent__SWIG_0(ts, tsEnd, eventType, latStart, lngStart, latEnd, lngEnd, severity, eventDetectorId, data), true);
  }

  /**
   * Copy constructor: creates a separate native event from other's, owned by the new proxy.
   */
  public CEvent(CEvent other) {
    this(zdswigJNI.new_CEvent__SWIG_2(CEvent.getCPtr(other), other), true);
  }

}
