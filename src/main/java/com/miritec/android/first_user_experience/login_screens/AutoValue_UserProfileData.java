/*
 * Lets the profile value travel in an Intent or Bundle. writeToParcel flattens the nine fields,
 * and CREATOR rebuilds an instance by reading them back and passing them to the package-private
 * constructor, which hands them on to the parent class. Reading must mirror writing exactly: the
 * same order, and a presence int before each nullable field. If one flag or field is out of step,
 * every later field is misread.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable half that the AutoValue parcel extension generates: fields are written and read
 * in declaration order, a null String or Uri as a 0 flag.
 */
final class AutoValue_UserProfileData extends $AutoValue_UserProfileData {

  /**
   * Android finds this field by reflection when unparcelling, so it has to stay public, static and
   * named CREATOR.
   */
  public static final Parcelable.Creator<AutoValue_UserProfileData> CREATOR = new Parcelable.Creator<AutoValue_UserProfileData>() {
    @Override
    public AutoValue_UserProfileData createFromParcel(Parcel in) {
      // Arguments come in constructor order, and each nullable one reads its flag first. For
      // example, with email null and phone "555", the parcel starts 0, 1, "555" and then the bare
      // country code, so the email comes back null.
      return new AutoValue_UserProfileData(
          in.readInt() == 0 ? null : in.readString(),
          in.readInt() == 0 ? null : in.readString(),
          in.readInt(),
          in.readInt() == 0 ? null : in.readString(),
          in.readInt() == 0 ? null : in.readString(),
          in.readInt() == 0 ? null : in.readString(),
          in.readInt() == 0 ? null : (Uri) in.readParcelable(Uri.class.getClassLoader()),
          in.readInt() == 0 ? null : in.readString(),
          in.readInt() == 0 ? null : in.readString());
    }

    @Override
    public AutoValue_UserProfileData[] newArray(int size) {
      return new AutoValue_UserProfileData[size];
    }
  };

  AutoValue_UserProfileData(String email, String phoneNumber, int countryCode, String name, String firstName, String lastName, Uri pictureUri, String facebookToken, String password) {
    super(email, phoneNumber, countryCode, name, firstName, lastName, pictureUri, facebookToken, password);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (getEmail() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(getEmail());
    }
    if (getPhoneNumber() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(getPhoneNumber());
    }
    // The int country code cannot be null, so it is written with no flag, matching the bare
    // readInt on the read side.
    dest.writeInt(getCountryCode());
    if (getName() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(getName());
    }
    if (getFirstName() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(getFirstName());
    }
    if (getLastName() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(getLastName());
    }
    if (getPictureUri() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      // A Uri goes in as a Parcelable and is read back with Uri's class loader.
      dest.writeParcelable(getPictureUri(), flags);
    }
    if (getFacebookToken() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(getFacebookToken());
    }
    if (getPassword() == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      dest.writeString(getPassword());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
