/*
 * Wraps a native logging sink with one call per level, each taking a filename and a message. The
 * public constructor builds the native sink and links it back to this Java object through
 * director_connect. An instance can then be handed to CLoggerConfiguration.setLoggerSink.
 * swigCMemOwn decides whether delete frees the native sink, and the release and take methods
 * change it together with the native side.
 */
package com.gallevo.sdk.swig;

public class CLoggerSink {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CLoggerSink(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CLoggerSink obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zdswigJNI.delete_CLoggerSink(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Drops ownership first, so delete zeroes the pointer without freeing the native sink.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, neither delete nor finalize frees the native sink, since both check
   * swigCMemOwn first.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    zdswigJNI.CLoggerSink_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    zdswigJNI.CLoggerSink_change_ownership(this, swigCPtr, true);
  }

  public void logDebug(String filename, String message) {
    zdswigJNI.CLoggerSink_logDebug(swigCPtr, this, filename, message);
  }

  public void logInfo(String filename, String message) {
    zdswigJNI.CLoggerSink_logInfo(swigCPtr, this, filename, message);
  }

  public void logWarn(String filename, String message) {
    zdswigJNI.CLoggerSink_logWarn(swigCPtr, this, filename, message);
  }

  public void logError(String filename, String message) {
    zdswigJNI.CLoggerSink_logError(swigCPtr, this, filename, message);
  }

  public CLoggerSink() {
    this(zdswigJNI.new_CLoggerSink(), true);
    zdswigJNI.CLoggerSink_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
