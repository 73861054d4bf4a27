/*
 * Maps each event type to the integer used by the native code and back again. Every constant here
 * uses the no-argument constructor, so the values run 0, 1, 2 in declaration order, and swigToEnum
 * reverses that mapping.
 */
package com.gallevo.sdk.swig;

//     Event type
public enum CEventType {
  AggressiveAcceleration,
  DeviceInMount,
  HardBrake;

  public final int swigValue() {
    return swigValue;
  }

  public static CEventType swigToEnum(int swigValue) {
    CEventType[] swigValues = CEventType.class.getEnumConstants();
    // When values match their positions, the value itself is the index: 2 returns HardBrake at
    // once. Otherwise a linear scan runs, and an unmatched value such as 5 throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CEventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CEventType.class + " with value " + swigValue);
  }

  private CEventType() {
    this.swigValue = SwigNext.next++;
  }

  private CEventType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private CEventType(CEventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
