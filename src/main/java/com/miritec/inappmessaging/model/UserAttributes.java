/*
 * Defines the read-only set of user attributes, along with the entry points to build one, copy one
 * into a builder, get its Gson adapter, or parse one from JSON.
 */
package com.miritec.inappmessaging.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

/**
 * Model class for user attributes.
 */

public abstract class UserAttributes {

    public abstract int updateCount();

    public abstract long lastUpdated();

    public abstract boolean isAdmin();

    public abstract boolean isKoko();

    public abstract String firstName();

    public abstract String email();

    public abstract int circleCount();

    public abstract int memberCount();

    public abstract int placeCount();

    /**
     * Presets every required number and flag to 0 or false, so build() succeeds even when the
     * caller sets nothing; firstName and email stay null unless set.
     */
    public static Builder builder() {
        return new $AutoValue_UserAttributes.Builder()
                .setUpdateCount(0)
                .setLastUpdated(0L)
                .setIsAdmin(false)
                .setIsKoko(false)
                .setCircleCount(0)
                .setMemberCount(0)
                .setPlaceCount(0);
    }

    /**
     * Starts a builder from an existing instance, so changing one property and calling build()
     * yields a new object and leaves the source unchanged.
     */
    public static Builder from(UserAttributes userAttributes) {
        return new $AutoValue_UserAttributes.Builder(userAttributes);
    }

    public static TypeAdapter<UserAttributes> typeAdapter(Gson gson) {
        return new AutoValue_UserAttributes.GsonTypeAdapter(gson);
    }

    /**
     * Creates a new Gson on each call with this package's factory registered, so parsing follows
     * the UserAttributes adapter's read rules, including its defaults for absent or null keys.
     */
    public static UserAttributes fromJson(String value) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(Life360AdapterFactory.create())
                .create();
        return gson.fromJson(value, UserAttributes.class);
    }

    public abstract static class Builder {

        public abstract Builder setUpdateCount(int updateCount);

        public abstract Builder setLastUpdated(long lastUpdated);

        public abstract Builder setIsAdmin(boolean isAdmin);

        public abstract Builder setIsKoko(boolean isKoko);

        public abstract Builder setFirstName(String firstName);

        public abstract Builder setEmail(String email);

        public abstract Builder setCircleCount(int circleCount);

        public abstract Builder setMemberCount(int memberCount);

        public abstract Builder setPlaceCount(int placeCount);

        public abstract UserAttributes build();
    }
}
