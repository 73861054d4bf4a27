/*
 * Java mirror of a native enum; each constant carries the integer that is passed to native code.
 */
package com.gallevo.sdk.swig;

public enum CDetectorType {
  RAPID_ACCELERATION_DETECTOR,
  MOUNT_DETECTOR;

  public final int swigValue() {
    return swigValue;
  }

  public static CDetectorType swigToEnum(int swigValue) {
    CDetectorType[] swigValues = CDetectorType.class.getEnumConstants();
    // Fast path: with values numbered 0, 1 and so on, the index equals the value, so 1 returns
    // MOUNT_DETECTOR directly. Otherwise a linear scan runs, and a value that matches no constant
    // throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) return swigValues[swigValue];
    for (CDetectorType swigEnum : swigValues) if (swigEnum.swigValue == swigValue) return swigEnum;
    throw new IllegalArgumentException("No enum " + CDetectorType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CDetectorType() {
    // Constants without an explicit value count up from 0 in declaration order, so
    // RAPID_ACCELERATION_DETECTOR is 0 and MOUNT_DETECTOR is 1.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private CDetectorType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CDetectorType(CDetectorType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
