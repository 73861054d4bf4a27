/*
 * Holds the user details gathered in the logged-out flow (names, email, phone, country code,
 * password and avatar URI) and carries them through an Android Parcel. writeToParcel writes the
 * six strings and then the URI in a fixed order, and the Parcel constructor reads them back in
 * exactly that order. Any field that is added has to be inserted at the same position in both
 * methods, or later fields will read the wrong values.
 */
package com.miritec.koko.logged_out;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {

    // VARIABLES
    String firstName;
    String lastName;
    String email;
    String phone;
    String countryCode;
    String password;
    Uri avatarUri;

    /**
     * Required by Parcelable; it rebuilds instances with the protected Parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    // GETTERS & SETTERS
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phoneNumber) {
        this.phone = phoneNumber;
    }
    public String getCountryCode() {
        return countryCode;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public Uri getAvatarUri() {
        return avatarUri;
    }
    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    public UserData() {}

    /**
     * Returns zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, and readString returns null for it, so unset fields
        // round-trip as null.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(countryCode);
        dest.writeString(password);
        // writeParcelable writes a null URI as null, which readParcelable returns as null.
        dest.writeParcelable(avatarUri, flags);
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    protected UserData(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        countryCode = in.readString();
        password = in.readString();
        // Uri's class loader is passed so that the concrete Uri subclass can be recreated.
        avatarUri = in.readParcelable(Uri.class.getClassLoader());
    }
}
