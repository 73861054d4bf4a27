/*
 * Extends FamilyMember with the account settings the platform returns, read by Gson through
 * fromJson and carried between components as a Parcelable. Every getter and setter goes through
 * settings(), which replaces missing nested objects so that reads after Gson parsing cannot hit
 * null. The static methods make blocking Retrofit calls and turn both network errors and failed
 * statuses into ApiException.
 */
package com.miritec.android.core.models.gson;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.utils360.models.UnitOfMeasure;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * The signed-in user: a family member plus the account settings the platform returns under
 * "settings": {"map": {"police", "fire", "hospital", "sexOffenders", "crime", "crimeDuration"},
 * "alerts": {"crime"}, "locale", "dateFormat", "timeZone", "unitOfMeasure" ("metric"/"m" or
 * imperial), "driveSdk" (a DrivingSdkStatus name)}. Flags may come as "1"/"0".
 */
public class User extends FamilyMember {

    /**
     * Stored as its name string in settings.driveSdk, so Gson and the parcel both carry plain
     * text.
     */
    public enum DrivingSdkStatus {
        UNSET,
        ON,
        OFF,
        UNSUPPORTED
    }

    public static class MapSettings {
        public boolean police;
        public boolean fire;
        public boolean hospital;
        public boolean sexOffenders;
        public boolean crime;
        public String crimeDuration;
    }

    public static class AlertSettings {
        public boolean crime;
    }

    public static class Settings {
        /**
         * Non-null for new objects, but Gson may leave these null when the reply lacks them.
         */
        public MapSettings map = new MapSettings();
        public AlertSettings alerts = new AlertSettings();
        public String locale;
        public String dateFormat;
        public String timeZone;
        public String unitOfMeasure;
        public String driveSdk;
    }

    public Settings settings = new Settings();

    // Invites waiting for a looked-up account (UserManager.lookup); never stored or parceled.
    private transient ArrayList<PendingInvite> pendingInvites;

    public User() {
        super();
    }

    /**
     * Reads the FamilyMember fields first, then the settings in the same order writeToParcel
     * writes them, with booleans as 1 or 0.
     */
    public User(Parcel in) {
        super(in);
        // A fresh Settings ensures map and alerts exist before their fields are filled.
        settings = new Settings();
        settings.map.police = in.readInt() == 1;
        settings.map.fire = in.readInt() == 1;
        settings.map.hospital = in.readInt() == 1;
        settings.map.sexOffenders = in.readInt() == 1;
        settings.map.crime = in.readInt() == 1;
        settings.map.crimeDuration = in.readString();
        settings.alerts.crime = in.readInt() == 1;
        settings.locale = in.readString();
        settings.dateFormat = in.readString();
        settings.timeZone = in.readString();
        settings.unitOfMeasure = in.readString();
        settings.driveSdk = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // settings() is used so that null nested objects are written as false and null values
        // instead of failing.
        Settings s = settings();
        dest.writeInt(s.map.police ? 1 : 0);
        dest.writeInt(s.map.fire ? 1 : 0);
        dest.writeInt(s.map.hospital ? 1 : 0);
        dest.writeInt(s.map.sexOffenders ? 1 : 0);
        dest.writeInt(s.map.crime ? 1 : 0);
        dest.writeString(s.map.crimeDuration);
        dest.writeInt(s.alerts.crime ? 1 : 0);
        dest.writeString(s.locale);
        dest.writeString(s.dateFormat);
        dest.writeString(s.timeZone);
        dest.writeString(s.unitOfMeasure);
        dest.writeString(s.driveSdk);
    }

    /**
     * Parcelable creator that rebuilds a User through the Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Parses the "user" object of a platform reply.
     */
    public static User fromJson(org.json.JSONObject json) {
        // Parses with the platform's Gson, so any type adapters registered there apply to the user
        // fields.
        return Life360Platform.getGson().fromJson(json.toString(), User.class);
    }

    /**
     * True when the credentials of a signed-in user are stored.
     */
    public static boolean isAuthenticated(Context context) {
        // A null context gives false rather than failing.
        return context != null && SettingsProvider.isLoggedIn(context);
    }

    /**
     * Revokes this app's auth token on the platform. The stored credentials are left to the
     * caller.
     */
    public static void deleteAuthToken(Context context) throws ApiException {
        // A network failure becomes ApiException with the generic server_fail text, and a failed
        // status becomes the platform's error.
        Response<Void> response;
        try {
            response = Life360Platform.getInterface(context)
                    .deleteUserAuthToken(context.getPackageName()).execute();
        } catch (IOException e) {
            throw new ApiException(context.getString(R.string.server_fail));
        }
        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }
    }

    /**
     * Saves one account field, e.g. "settings[crimeAlerts]" = "1", on the platform.
     */
    public static void savePreferenceForUser(Context context, String key, String value) throws ApiException {
        // A single-entry map, so only this one field is sent in the update.
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        fields.put(key, value);
        execute(context, Life360Platform.getInterface(context).updateUser(fields));
    }

    /**
     * Saves whether the user shares the location with the circle ("1" or "0").
     */
    public static void saveShareLocationPreferenceForCircle(Context context, String circleId, String value) throws ApiException {
        execute(context, Life360Platform.getInterface(context).putMemberPreferences_shareLocation(circleId, value));
    }

    /**
     * Shared by the two save methods; the reply body is ignored and only success matters.
     */
    private static void execute(Context context, retrofit2.Call<?> call) throws ApiException {
        Response<?> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new ApiException(context.getString(R.string.server_fail));
        }
        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }
    }

    /**
     * Null until setPendingInvites is called, since the field is transient and never restored by
     * Gson or the parcel.
     */
    public ArrayList<PendingInvite> getPendingInvites() {
        return pendingInvites;
    }

    public void setPendingInvites(ArrayList<PendingInvite> pendingInvites) {
        this.pendingInvites = pendingInvites;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.loginEmail = email;
    }

    // Gson leaves missing objects null, so each read goes through here.
    private Settings settings() {
        // Repairs nulls in place, so after the first call the object itself holds non-null
        // settings, map and alerts.
        if (settings == null) {
            settings = new Settings();
        }
        if (settings.map == null) {
            settings.map = new MapSettings();
        }
        if (settings.alerts == null) {
            settings.alerts = new AlertSettings();
        }
        return settings;
    }

    public boolean getMapPolice() {
        return settings().map.police;
    }

    public void setMapPolice(boolean on) {
        settings().map.police = on;
    }

    public boolean getMapFire() {
        return settings().map.fire;
    }

    public void setMapFire(boolean on) {
        settings().map.fire = on;
    }

    public boolean getMapHospital() {
        return settings().map.hospital;
    }

    public void setMapHospital(boolean on) {
        settings().map.hospital = on;
    }

    public boolean getMapSexOffenders() {
        return settings().map.sexOffenders;
    }

    public void setMapSexOffenders(boolean on) {
        settings().map.sexOffenders = on;
    }

    public boolean getMapCrime() {
        return settings().map.crime;
    }

    public void setMapCrime(boolean on) {
        settings().map.crime = on;
    }

    public String getMapCrimeDuration() {
        return settings().map.crimeDuration;
    }

    public void setMapCrimeDuration(String duration) {
        settings().map.crimeDuration = duration;
    }

    public boolean areCrimeAlertsEnabled() {
        return settings().alerts.crime;
    }

    public String getLocaleSettings() {
        return settings().locale;
    }

    public String getDateFormat() {
        return settings().dateFormat;
    }

    public String getTimeZone() {
        return settings().timeZone;
    }

    /**
     * Empty or missing gives null. "metric" or "m" in any case gives METRIC, and any other text,
     * such as "feet", gives IMPERIAL.
     */
    public UnitOfMeasure getUnitOfMeasure() {
        String unit = settings().unitOfMeasure;
        if (TextUtils.isEmpty(unit)) {
            return null;
        }
        return "metric".equalsIgnoreCase(unit) || "m".equalsIgnoreCase(unit) ? UnitOfMeasure.METRIC : UnitOfMeasure.IMPERIAL;
    }

    /**
     * Matching ignores case, so "on" gives ON. Empty or unknown text, such as "maybe", gives
     * UNSET.
     */
    public DrivingSdkStatus getDrivingSdkStatus() {
        String status = settings().driveSdk;
        if (TextUtils.isEmpty(status)) {
            return DrivingSdkStatus.UNSET;
        }
        try {
            return DrivingSdkStatus.valueOf(status.toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException e) {
            return DrivingSdkStatus.UNSET;
        }
    }

    public void setDrivingSdkStatus(DrivingSdkStatus status) {
        // Passing null clears the stored value, which then reads back as UNSET.
        settings().driveSdk = status == null ? null : status.name();
    }

    /**
     * false stores OFF, not UNSET.
     */
    public void setDrivingSdkStatusOn(boolean on) {
        setDrivingSdkStatus(on ? DrivingSdkStatus.ON : DrivingSdkStatus.OFF);
    }

    public boolean isDrivingSdkStatusOn() {
        return getDrivingSdkStatus() == DrivingSdkStatus.ON;
    }

    public boolean isDrivingSdkStatusUnset() {
        return getDrivingSdkStatus() == DrivingSdkStatus.UNSET;
    }
}
