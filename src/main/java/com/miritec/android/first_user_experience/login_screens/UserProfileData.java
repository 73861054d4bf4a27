/*
 * Immutable, parcelable profile passed between login and sign-up screens, with the implementation
 * generated by AutoValue from these abstract getters and builder. Every property but the country
 * code is nullable. newBuilder presets the country code to 0, so build() does not fail for want of
 * it, while toBuilder starts from a copy of an existing instance's values.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class UserProfileData implements Parcelable {

    public static Builder newBuilder() {
        return new $AutoValue_UserProfileData.Builder().setCountryCode(0);
    }

    public static Builder toBuilder(UserProfileData model) {
        return new $AutoValue_UserProfileData.Builder(model);
    }

    @Nullable
    public abstract String getEmail();

    @Nullable
    public abstract String getPhoneNumber();

    public abstract int getCountryCode();

    @Nullable
    public abstract String getName();

    @Nullable
    public abstract String getFirstName();

    @Nullable
    public abstract String getLastName();

    @Nullable
    public abstract Uri getPictureUri();

    @Nullable
    public abstract String getFacebookToken();

    @Nullable
    public abstract String getPassword();

    /**
     * Both a null and an empty token count as absent.
     */
    public boolean hasFacebookToken() {
        return !TextUtils.isEmpty(getFacebookToken());
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract UserProfileData build();

        public abstract Builder setEmail(String email);

        public abstract Builder setPhoneNumber(String phoneNumber);

        public abstract Builder setCountryCode(int countryCode);

        public abstract Builder setName(String name);

        public abstract Builder setFirstName(String firstName);

        public abstract Builder setLastName(String lastName);

        public abstract Builder setPictureUri(Uri pictureUri);

        public abstract Builder setFacebookToken(String facebookToken);

        public abstract Builder setPassword(String password);
    }
}
