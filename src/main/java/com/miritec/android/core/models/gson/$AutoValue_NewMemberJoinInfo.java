/*
 * Immutable value pairing a circle ID with a member ID. The constructor rejects a null for either
 * one with a NullPointerException that names the field, so both accessors never return null. It
 * implements the abstract accessors of NewMemberJoinInfo and adds value-based equals, hashCode and
 * toString over the two IDs.
 */
package com.miritec.android.core.models.gson;

abstract class $AutoValue_NewMemberJoinInfo extends NewMemberJoinInfo {

  private final String circleId;
  private final String memberId;

  $AutoValue_NewMemberJoinInfo(
      String circleId,
      String memberId) {
    if (circleId == null) {
      throw new NullPointerException("Null circleId");
    }
    this.circleId = circleId;
    if (memberId == null) {
      throw new NullPointerException("Null memberId");
    }
    this.memberId = memberId;
  }

  @Override
  public String circleId() {
    return circleId;
  }

  @Override
  public String memberId() {
    return memberId;
  }

  @Override
  public String toString() {
    return "NewMemberJoinInfo{"
        + "circleId=" + circleId + ", "
        + "memberId=" + memberId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any NewMemberJoinInfo, not just this subclass, and reads the other side through its
    // accessors.
    if (o instanceof NewMemberJoinInfo) {
      NewMemberJoinInfo that = (NewMemberJoinInfo) o;
      return (this.circleId.equals(that.circleId()))
           && (this.memberId.equals(that.memberId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.circleId.hashCode();
    h *= 1000003;
    h ^= this.memberId.hashCode();
    return h;
  }

}
