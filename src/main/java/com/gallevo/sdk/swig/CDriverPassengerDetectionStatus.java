/*
 * Maps the trip-role result to the integer code that native code uses, UNKNOWN 0, DRIVER 1 and
 * PASSENGER 2, and back again. swigToEnum throws IllegalArgumentException for a code that no
 * constant holds.
 */
package com.gallevo.sdk.swig;

//     Whether the phone's owner drove the trip
public enum CDriverPassengerDetectionStatus {
  UNKNOWN,
  DRIVER,
  PASSENGER;

  public final int swigValue() {
    return swigValue;
  }

  public static CDriverPassengerDetectionStatus swigToEnum(int swigValue) {
    CDriverPassengerDetectionStatus[] swigValues = CDriverPassengerDetectionStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CDriverPassengerDetectionStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CDriverPassengerDetectionStatus.class + " with value " + swigValue);
  }

  private CDriverPassengerDetectionStatus() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Sets an explicit code and moves the counter past it, so constants declared after it keep
   * numbering from there. The copy constructor below does the same with another constant's code.
   */
  private CDriverPassengerDetectionStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private CDriverPassengerDetectionStatus(CDriverPassengerDetectionStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
