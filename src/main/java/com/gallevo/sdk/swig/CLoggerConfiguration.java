/*
 * Provides static entry points that set the native log level and install a native log sink.
 * Instances only wrap a pointer and have no finalize.
 */
package com.gallevo.sdk.swig;

public class CLoggerConfiguration {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CLoggerConfiguration(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CLoggerConfiguration obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * An owning wrapper cannot be freed from Java: the flag is cleared and then the exception is
   * thrown, leaving swigCPtr set. A non-owning wrapper just has its pointer zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public static void setLogLevel(CLogLevel logLevel) {
    // The level crosses to native code as its integer swigValue; for example, LOG_WARN is sent as
    // 2.
    zdswigJNI.CLoggerConfiguration_setLogLevel(logLevel.swigValue());
  }

  public static void setLoggerSink(CLoggerSink logger) {
    // A null sink reaches native code as pointer 0, because getCPtr returns 0 for null.
    zdswigJNI.CLoggerConfiguration_setLoggerSink(CLoggerSink.getCPtr(logger), logger);
  }

}
