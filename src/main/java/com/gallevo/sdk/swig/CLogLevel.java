/*
 * Translates log levels to and from the integers used by the native code. Because every constant
 * uses the no-argument constructor, LOG_DEBUG is 0 and the values rise in order to LOG_ERROR at 3.
 */
package com.gallevo.sdk.swig;

public enum CLogLevel {
  LOG_DEBUG,
  LOG_INFO,
  LOG_WARN,
  LOG_ERROR;

  public final int swigValue() {
    return swigValue;
  }

  public static CLogLevel swigToEnum(int swigValue) {
    CLogLevel[] swigValues = CLogLevel.class.getEnumConstants();
    // For example, 3 matches index 3 and returns LOG_ERROR directly. A value with no match, such
    // as -1, falls through the scan and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CLogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CLogLevel.class + " with value " + swigValue);
  }

  private CLogLevel() {
    this.swigValue = SwigNext.next++;
  }

  private CLogLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private CLogLevel(CLogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter is nested so the constructors can update it, because an enum constructor cannot
   * touch the enum's own static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
