/*
 * Holds five account fields, each possibly null, set once in the constructor and exposed through
 * the FacebookLoginModelView.FacebookAccount getters. Equality and hashing are defined on all five
 * fields, so instances can serve as map keys or be compared with other FacebookAccount
 * implementations.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.net.Uri;

final class UserProfileDataValue extends FacebookLoginModelView.FacebookAccount {
    private final String email;
    private final String name;
    private final String firstName;
    private final String lastName;
    private final Uri pictureUri;

    UserProfileDataValue(String email, String name, String firstName,
                                String lastName, Uri pictureUri) {
        this.email = email;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUri = pictureUri;
    }

    @Override
    public String getEmail() {
        return email;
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
    public String toString() {
        // The output includes the email and the names, and is labelled "UserData" rather than with
        // the class name.
        return "UserData{" +
                "email=" + email + ", " +
                "name=" + name + ", " +
                "firstName=" + firstName + ", " +
                "lastName=" + lastName + ", " +
                "pictureUri=" + pictureUri +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the other object's getters, so any FacebookAccount implementation with
        // the same five values is equal; a null field matches only a null value.
        if (o instanceof FacebookLoginModelView.FacebookAccount) {
            FacebookLoginModelView.FacebookAccount that = (FacebookLoginModelView.FacebookAccount) o;
            return ((this.email == null) ? (that.getEmail() == null) : this.email.equals(that.getEmail()))
                    && ((this.name == null) ? (that.getName() == null) : this.name.equals(that.getName()))
                    && ((this.firstName == null) ? (that.getFirstName() == null) : this.firstName.equals(that.getFirstName()))
                    && ((this.lastName == null) ? (that.getLastName() == null) : this.lastName.equals(that.getLastName()))
                    && ((this.pictureUri == null) ? (that.getPictureUri() == null) : this.pictureUri.equals(that.getPictureUri()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in a fixed order, multiplies by 1000003 and XORs in that
        // field's hash, with null counting as 0. With all fields null, the result is 1000003 to
        // the fifth power wrapped to 32 bits, and equal objects always get equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= (email == null) ? 0 : this.email.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : this.name.hashCode();
        h *= 1000003;
        h ^= (firstName == null) ? 0 : this.firstName.hashCode();
        h *= 1000003;
        h ^= (lastName == null) ? 0 : this.lastName.hashCode();
        h *= 1000003;
        h ^= (pictureUri == null) ? 0 : this.pictureUri.hashCode();
        return h;
    }
}
