/*
 * Holds the nine profile properties in final fields that the constructor sets once, and gives them
 * value semantics. equals compares every property with any UserProfileData and treats two nulls as
 * equal. hashCode mixes the same properties in the same order, so equal objects hash alike. The
 * nested Builder collects properties in mutable fields and can start from an existing instance.
 * Its build() checks countryCode before creating the concrete AutoValue_UserProfileData subclass.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.net.Uri;

/**
 * The value class and builder that AutoValue generates for UserProfileData. countryCode is the
 * only required property; every other one may be null.
 */
abstract class $AutoValue_UserProfileData extends UserProfileData {

  private final String email;
  private final String phoneNumber;
  /**
   * A primitive, so every built value carries a country code, and 0 is stored like any other
   * number.
   */
  private final int countryCode;
  private final String name;
  private final String firstName;
  private final String lastName;
  private final Uri pictureUri;
  private final String facebookToken;
  private final String password;

  /**
   * Stores the arguments as given, nulls included. No validation happens here, because build()
   * does it.
   */
  $AutoValue_UserProfileData(
      String email,
      String phoneNumber,
      int countryCode,
      String name,
      String firstName,
      String lastName,
      Uri pictureUri,
      String facebookToken,
      String password) {
    this.email = email;
    this.phoneNumber = phoneNumber;
    this.countryCode = countryCode;
    this.name = name;
    this.firstName = firstName;
    this.lastName = lastName;
    this.pictureUri = pictureUri;
    this.facebookToken = facebookToken;
    this.password = password;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public String getPhoneNumber() {
    return phoneNumber;
  }

  @Override
  public int getCountryCode() {
    return countryCode;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getFirstName() {
    return firstName;
  }

  @Override
  public String getLastName() {
    return lastName;
  }

  @Override
  public Uri getPictureUri() {
    return pictureUri;
  }

  @Override
  public String getFacebookToken() {
    return facebookToken;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public String toString() {
    // Lists properties in declaration order, and a null property prints as "null".
    return "UserProfileData{"
        + "email=" + email
        + ", phoneNumber=" + phoneNumber
        + ", countryCode=" + countryCode
        + ", name=" + name
        + ", firstName=" + firstName
        + ", lastName=" + lastName
        + ", pictureUri=" + pictureUri
        + ", facebookToken=" + facebookToken
        + ", password=" + password
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's getters rather than its fields, so any UserProfileData
    // implementation can equal this one, not only another generated instance.
    if (o instanceof UserProfileData) {
      UserProfileData that = (UserProfileData) o;
      // For each property, a null field matches only a null getter result; otherwise String or Uri
      // equals decides.
      return ((this.email == null) ? (that.getEmail() == null) : this.email.equals(that.getEmail()))
           && ((this.phoneNumber == null) ? (that.getPhoneNumber() == null) : this.phoneNumber.equals(that.getPhoneNumber()))
           && (this.countryCode == that.getCountryCode())
           && ((this.name == null) ? (that.getName() == null) : this.name.equals(that.getName()))
           && ((this.firstName == null) ? (that.getFirstName() == null) : this.firstName.equals(that.getFirstName()))
           && ((this.lastName == null) ? (that.getLastName() == null) : this.lastName.equals(that.getLastName()))
           && ((this.pictureUri == null) ? (that.getPictureUri() == null) : this.pictureUri.equals(that.getPictureUri()))
           && ((this.facebookToken == null) ? (that.getFacebookToken() == null) : this.facebookToken.equals(that.getFacebookToken()))
           && ((this.password == null) ? (that.getPassword() == null) : this.password.equals(that.getPassword()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next property's hash, with null
    // counting as 0, so the property order matters. For example, an all-null instance with
    // countryCode 0 starts at 1 and is multiplied by 1000003 nine times, wrapping in int
    // arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= (email == null) ? 0 : email.hashCode();
    h *= 1000003;
    h ^= (phoneNumber == null) ? 0 : phoneNumber.hashCode();
    h *= 1000003;
    // The int is XORed in directly as its own hash.
    h ^= countryCode;
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (firstName == null) ? 0 : firstName.hashCode();
    h *= 1000003;
    h ^= (lastName == null) ? 0 : lastName.hashCode();
    h *= 1000003;
    h ^= (pictureUri == null) ? 0 : pictureUri.hashCode();
    h *= 1000003;
    h ^= (facebookToken == null) ? 0 : facebookToken.hashCode();
    h *= 1000003;
    h ^= (password == null) ? 0 : password.hashCode();
    return h;
  }

  static final class Builder extends UserProfileData.Builder {
    private String email;
    private String phoneNumber;
    /**
     * Boxed so that null can mean "not yet set", which is what build() checks.
     */
    private Integer countryCode;
    private String name;
    private String firstName;
    private String lastName;
    private Uri pictureUri;
    private String facebookToken;
    private String password;

    Builder() {
    }

    /**
     * Starts from an existing value's properties, so only changed ones need setting. The country
     * code is autoboxed here, so build() will not reject it.
     */
    Builder(UserProfileData source) {
      this.email = source.getEmail();
      this.phoneNumber = source.getPhoneNumber();
      this.countryCode = source.getCountryCode();
      this.name = source.getName();
      this.firstName = source.getFirstName();
      this.lastName = source.getLastName();
      this.pictureUri = source.getPictureUri();
      this.facebookToken = source.getFacebookToken();
      this.password = source.getPassword();
    }

    /**
     * Each setter stores its argument without checks and returns this for chaining.
     */
    @Override
    public UserProfileData.Builder setEmail(String email) {
      this.email = email;
      return this;
    }

    @Override
    public UserProfileData.Builder setPhoneNumber(String phoneNumber) {
      this.phoneNumber = phoneNumber;
      return this;
    }

    @Override
    public UserProfileData.Builder setCountryCode(int countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    @Override
    public UserProfileData.Builder setName(String name) {
      this.name = name;
      return this;
    }

    @Override
    public UserProfileData.Builder setFirstName(String firstName) {
      this.firstName = firstName;
      return this;
    }

    @Override
    public UserProfileData.Builder setLastName(String lastName) {
      this.lastName = lastName;
      return this;
    }

    @Override
    public UserProfileData.Builder setPictureUri(Uri pictureUri) {
      this.pictureUri = pictureUri;
      return this;
    }

    @Override
    public UserProfileData.Builder setFacebookToken(String facebookToken) {
      this.facebookToken = facebookToken;
      return this;
    }

    @Override
    public UserProfileData.Builder setPassword(String password) {
      this.password = password;
      return this;
    }

    @Override
    public UserProfileData build() {
      // Only countryCode is checked. A Builder made with the no-argument constructor that never
      // received setCountryCode fails here.
      if (this.countryCode == null) {
        throw new IllegalStateException("Missing required properties: countryCode");
      }
      // countryCode is unboxed on the way in, and the other properties pass through as set,
      // possibly null.
      return new AutoValue_UserProfileData(
          this.email,
          this.phoneNumber,
          this.countryCode,
          this.name,
          this.firstName,
          this.lastName,
          this.pictureUri,
          this.facebookToken,
          this.password);
    }
  }
}
