/*
 * Maps detector outcomes to the integer codes that native code uses, numbered 0, 1 and 2 in
 * declaration order, and turns a code back into a constant.
 */
package com.gallevo.sdk.swig;

//     Outcome of a detector
public enum CDetectionStatus {
  UNKNOWN,
  DETECTED,
  NOT_DETECTED;

  public final int swigValue() {
    return swigValue;
  }

  public static CDetectionStatus swigToEnum(int swigValue) {
    CDetectionStatus[] swigValues = CDetectionStatus.class.getEnumConstants();
    // A code equal to its own ordinal, such as 1 for DETECTED, is found by index. Any other code
    // makes every constant be scanned, and a code that matches none, such as 3, throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CDetectionStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CDetectionStatus.class + " with value " + swigValue);
  }

  private CDetectionStatus() {
    this.swigValue = SwigNext.next++;
  }

  private CDetectionStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private CDetectionStatus(CDetectionStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
