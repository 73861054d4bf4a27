/*
 * Holds one immutable set of user attribute values, and supplies the value semantics and the
 * mutable builder behind the abstract UserAttributes type. The builder keeps each property in a
 * boxed field, so null means the property was never set. build() rejects a builder whose number or
 * flag properties are still null, then passes the unboxed values to the concrete
 * AutoValue_UserAttributes subclass. firstName and email are the only properties allowed to stay
 * null, and equals, hashCode and toString all handle them null-safely.
 */
package com.miritec.inappmessaging.model;

abstract class $AutoValue_UserAttributes extends UserAttributes {

  private final int updateCount;

  private final long lastUpdated;

  private final boolean isAdmin;

  private final boolean isKoko;

  private final String firstName;

  private final String email;

  private final int circleCount;

  private final int memberCount;

  private final int placeCount;

  /**
   * Stores the values as given without any checks, so validation happens only in Builder.build();
   * callers that construct an instance directly, such as the JSON adapter, skip it.
   */
  $AutoValue_UserAttributes(
      int updateCount,
      long lastUpdated,
      boolean isAdmin,
      boolean isKoko,
      String firstName,
      String email,
      int circleCount,
      int memberCount,
      int placeCount) {
    this.updateCount = updateCount;
    this.lastUpdated = lastUpdated;
    this.isAdmin = isAdmin;
    this.isKoko = isKoko;
    this.firstName = firstName;
    this.email = email;
    this.circleCount = circleCount;
    this.memberCount = memberCount;
    this.placeCount = placeCount;
  }

  @Override
  public int updateCount() {
    return updateCount;
  }

  @Override
  public long lastUpdated() {
    return lastUpdated;
  }

  @Override
  public boolean isAdmin() {
    return isAdmin;
  }

  @Override
  public boolean isKoko() {
    return isKoko;
  }

  @Override
  public String firstName() {
    return firstName;
  }

  @Override
  public String email() {
    return email;
  }

  @Override
  public int circleCount() {
    return circleCount;
  }

  @Override
  public int memberCount() {
    return memberCount;
  }

  @Override
  public int placeCount() {
    return placeCount;
  }

  @Override
  public String toString() {
    return "UserAttributes{"
        + "updateCount=" + updateCount + ", "
        + "lastUpdated=" + lastUpdated + ", "
        + "isAdmin=" + isAdmin + ", "
        + "isKoko=" + isKoko + ", "
        + "firstName=" + firstName + ", "
        + "email=" + email + ", "
        + "circleCount=" + circleCount + ", "
        + "memberCount=" + memberCount + ", "
        + "placeCount=" + placeCount
        + "}";
  }

  /**
   * Accepts any UserAttributes, not just this class, and compares through the accessors, so two
   * objects are equal when all nine properties match; strings compare with equals, and null is
   * equal only to null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserAttributes) {
      UserAttributes that = (UserAttributes) o;
      return (this.updateCount == that.updateCount())
          && (this.lastUpdated == that.lastUpdated())
          && (this.isAdmin == that.isAdmin())
          && (this.isKoko == that.isKoko())
          && ((this.firstName == null) ? (that.firstName() == null) : this.firstName.equals(that.firstName()))
          && ((this.email == null) ? (that.email() == null) : this.email.equals(that.email()))
          && (this.circleCount == that.circleCount())
          && (this.memberCount == that.memberCount())
          && (this.placeCount == that.placeCount());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the fields in declaration order: before each field the running value is multiplied
    // by 1000003 and then the field is XORed in, so the same values in a different order hash
    // differently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= updateCount;
    h$ *= 1000003;
    // Folds the long's high and low halves together, and the compound assignment keeps only the
    // low 32 bits; for lastUpdated = 4294967297 (2^32 + 1) this gives 1 ^ 4294967297 = 4294967296,
    // whose low 32 bits are 0.
    h$ ^= (lastUpdated >>> 32) ^ lastUpdated;
    h$ *= 1000003;
    // 1231 and 1237 are the same values Boolean.hashCode returns for true and false.
    h$ ^= isAdmin ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= isKoko ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (firstName == null) ? 0 : firstName.hashCode();
    h$ *= 1000003;
    h$ ^= (email == null) ? 0 : email.hashCode();
    h$ *= 1000003;
    h$ ^= circleCount;
    h$ *= 1000003;
    h$ ^= memberCount;
    h$ *= 1000003;
    h$ ^= placeCount;
    return h$;
  }

  /**
   * Mutable and reusable builder; each setter returns this for chaining, and setting a property
   * twice keeps the last value.
   */
  static final class Builder extends UserAttributes.Builder {
    /**
     * Boxed so that null can mark a property that has never been set.
     */
    private Integer updateCount;
    private Long lastUpdated;
    private Boolean isAdmin;
    private Boolean isKoko;
    private String firstName;
    private String email;
    private Integer circleCount;
    private Integer memberCount;
    private Integer placeCount;
    Builder() {
    }
    /**
     * Copies every property of source and autoboxes the primitives, so a builder made this way
     * passes build() without any further setters.
     */
    Builder(UserAttributes source) {
      this.updateCount = source.updateCount();
      this.lastUpdated = source.lastUpdated();
      this.isAdmin = source.isAdmin();
      this.isKoko = source.isKoko();
      this.firstName = source.firstName();
      this.email = source.email();
      this.circleCount = source.circleCount();
      this.memberCount = source.memberCount();
      this.placeCount = source.placeCount();
    }
    @Override
    public UserAttributes.Builder setUpdateCount(int updateCount) {
      this.updateCount = updateCount;
      return this;
    }
    @Override
    public UserAttributes.Builder setLastUpdated(long lastUpdated) {
      this.lastUpdated = lastUpdated;
      return this;
    }
    @Override
    public UserAttributes.Builder setIsAdmin(boolean isAdmin) {
      this.isAdmin = isAdmin;
      return this;
    }
    @Override
    public UserAttributes.Builder setIsKoko(boolean isKoko) {
      this.isKoko = isKoko;
      return this;
    }
    @Override
    public UserAttributes.Builder setFirstName(String firstName) {
      this.firstName = firstName;
      return this;
    }
    @Override
    public UserAttributes.Builder setEmail(String email) {
      this.email = email;
      return this;
    }
    @Override
    public UserAttributes.Builder setCircleCount(int circleCount) {
      this.circleCount = circleCount;
      return this;
    }
    @Override
    public UserAttributes.Builder setMemberCount(int memberCount) {
      this.memberCount = memberCount;
      return this;
    }
    @Override
    public UserAttributes.Builder setPlaceCount(int placeCount) {
      this.placeCount = placeCount;
      return this;
    }
    @Override
    public UserAttributes build() {
      // Collects the names of unset required properties, each with a leading space, so a builder
      // missing isAdmin and placeCount throws "Missing required properties: isAdmin placeCount";
      // firstName and email are not checked.
      String missing = "";
      if (this.updateCount == null) {
        missing += " updateCount";
      }
      if (this.lastUpdated == null) {
        missing += " lastUpdated";
      }
      if (this.isAdmin == null) {
        missing += " isAdmin";
      }
      if (this.isKoko == null) {
        missing += " isKoko";
      }
      if (this.circleCount == null) {
        missing += " circleCount";
      }
      if (this.memberCount == null) {
        missing += " memberCount";
      }
      if (this.placeCount == null) {
        missing += " placeCount";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing here cannot throw, because the checks above guarantee that every boxed field is
      // non-null.
      return new AutoValue_UserAttributes(
          this.updateCount,
          this.lastUpdated,
          this.isAdmin,
          this.isKoko,
          this.firstName,
          this.email,
          this.circleCount,
          this.memberCount,
          this.placeCount);
    }
  }

}
