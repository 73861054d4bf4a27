/*
 * Maps the exit side to the integer code that native code uses, LEFT 0 and RIGHT 1, and turns a
 * code back into a constant. A code that matches no constant, such as -1, throws.
 */
package com.gallevo.sdk.swig;

//     Side of the car the driver gets out on
public enum CDriverExitDirection {
  LEFT,
  RIGHT;

  public final int swigValue() {
    return swigValue;
  }

  public static CDriverExitDirection swigToEnum(int swigValue) {
    CDriverExitDirection[] swigValues = CDriverExitDirection.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CDriverExitDirection swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CDriverExitDirection.class + " with value " + swigValue);
  }

  private CDriverExitDirection() {
    this.swigValue = SwigNext.next++;
  }

  private CDriverExitDirection(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private CDriverExitDirection(CDriverExitDirection swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum's constructors may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
