/*
 * Describes the problems reported for one family member as an immutable value made through a
 * nested Builder: a connection flag, four display strings, a troubleshooting flag and an issue
 * type. The Type constants carry short JSON codes for Gson. The Parcelable methods write and read
 * the same seven fields in one fixed order. Equality and hashing cover every field. A shared
 * default instance holds false flags, null strings and type UNKNOWN.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class FamilyMemberIssues implements Parcelable {
    /**
     * Each constant from LOGGED_OUT to POWER_SAVE_MODE accepts its lower-case code, the upper-case
     * form and the full constant name when Gson reads JSON. OUT_OF_BATTERY matches only "bd".
     * UNKNOWN has no annotation, so Gson uses the constant name for it.
     */
    public enum Type {
        @SerializedName("bd")
        OUT_OF_BATTERY,
        @SerializedName(value = "lo", alternate = {"LO", "LOGGED_OUT"})
        LOGGED_OUT,
        @SerializedName(value = "br", alternate = {"BR", "BACKGROUND_REFRESH_OFF"})
        BACKGROUND_REFRESH_OFF,
        @SerializedName(value = "ls", alternate = {"LS", "LOCATION_SERVICES_OFF"})
        LOCATION_SERVICES_OFF,
        @SerializedName(value = "lc", alternate = {"LC", "LOST_CONNECTION"})
        LOST_CONNECTION,
        @SerializedName(value = "lp", alternate = {"LP", "LOCATION_PERMISSIONS"})
        LOCATION_PERMISSIONS,
        @SerializedName(value = "lp_w", alternate = {"LP_W", "LOCATION_PERMISSIONS_WHILE_IN_USE"})
        LOCATION_PERMISSIONS_WHILE_IN_USE,
        @SerializedName(value = "ps", alternate = {"PS", "POWER_SAVE_MODE"})
        POWER_SAVE_MODE,
        UNKNOWN
    }

    /**
     * Built from an empty Builder. Because every field is final and holds a string, boolean or
     * enum, one shared copy can be handed to all callers.
     */
    private static final FamilyMemberIssues DEFAULT_INSTANCE = new FamilyMemberIssues();

    public static FamilyMemberIssues defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final boolean disconnected;
    public final String status;
    public final String title;
    public final String dialog;
    public final String action;
    public final boolean troubleshooting;
    public final Type type;

    /**
     * Defaults match DEFAULT_INSTANCE. Each setter returns the same Builder for chaining. build
     * copies the current values, so reusing the Builder later does not alter instances already
     * built.
     */
    public static class Builder {
        private boolean disconnected = false;
        private String status = null;
        private String title = null;
        private String dialog = null;
        private String action = null;
        private boolean troubleshooting = false;
        private Type type = Type.UNKNOWN;

        public Builder setDisconnected(boolean disconnected) {
            this.disconnected = disconnected;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDialog(String dialog) {
            this.dialog = dialog;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setTroubleshooting(boolean troubleshooting) {
            this.troubleshooting = troubleshooting;
            return this;
        }

        /**
         * Null is accepted and passed through by build. After one Parcel round trip a null type
         * comes back as UNKNOWN, and that copy is then not equal to the original.
         */
        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public FamilyMemberIssues build() {
            return new FamilyMemberIssues(this);
        }
    }

    private FamilyMemberIssues() {
        this(new Builder());
    }

    private FamilyMemberIssues(Builder builder) {
        this.disconnected = builder.disconnected;
        this.status = builder.status;
        this.title = builder.title;
        this.dialog = builder.dialog;
        this.action = builder.action;
        this.troubleshooting = builder.troubleshooting;
        this.type = builder.type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change must be made
     * to both methods together. Booleans travel as ints, and any positive value counts as true.
     */
    private FamilyMemberIssues(Parcel parcel) {
        this.disconnected = parcel.readInt() > 0;
        this.status = parcel.readString();
        this.title = parcel.readString();
        this.dialog = parcel.readString();
        this.action = parcel.readString();
        this.troubleshooting = parcel.readInt() > 0;

        // A presence flag precedes the enum name
        if (parcel.readInt() > 0) {
            // writeToParcel only writes names taken from type.name(), which valueOf maps back to
            // the same constant. Any other string makes valueOf throw IllegalArgumentException.
            this.type = Type.valueOf(parcel.readString());
        } else {
            this.type = Type.UNKNOWN;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, final int flags) {
        outParcel.writeInt(this.disconnected ? 1 : 0);
        outParcel.writeString(this.status);
        outParcel.writeString(this.title);
        outParcel.writeString(this.dialog);
        outParcel.writeString(this.action);
        outParcel.writeInt(this.troubleshooting ? 1 : 0);

        // A presence flag precedes the enum name
        outParcel.writeInt(type != null ? 1 : 0);
        if (type != null) {
            outParcel.writeString(type.name());
        }
    }

    public static final Creator<FamilyMemberIssues> CREATOR =
            new Creator<FamilyMemberIssues>() {
        public FamilyMemberIssues createFromParcel(Parcel in) {
            return new FamilyMemberIssues(in);
        }

        public FamilyMemberIssues[] newArray(int size) {
            return new FamilyMemberIssues[size];
        }
    };

    /**
     * TextUtils.equals treats two null strings as equal and null against non-null as different.
     * Type values are compared by identity.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FamilyMemberIssues)) {
            return false;
        }
        FamilyMemberIssues otherIssues = (FamilyMemberIssues) other;
        if (this.disconnected != otherIssues.disconnected) {
            return false;
        }
        if (!TextUtils.equals(this.status, otherIssues.status)) {
            return false;
        }
        if (!TextUtils.equals(this.title, otherIssues.title)) {
            return false;
        }
        if (!TextUtils.equals(this.dialog, otherIssues.dialog)) {
            return false;
        }
        if (!TextUtils.equals(this.action, otherIssues.action)) {
            return false;
        }
        if (this.troubleshooting != otherIssues.troubleshooting) {
            return false;
        }
        return this.type == otherIssues.type;
    }

    /**
     * Hashes the same seven fields as equals with the 17/31 scheme, mapping nulls to 0 so equal
     * instances hash alike. Enum hash codes are identity-based, so results can differ between
     * processes.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (this.disconnected ? 1 : 0);
        result = 31 * result + (this.status == null ? 0 : this.status.hashCode());
        result = 31 * result + (this.title == null ? 0 : this.title.hashCode());
        result = 31 * result + (this.dialog == null ? 0 : this.dialog.hashCode());
        result = 31 * result + (this.action == null ? 0 : this.action.hashCode());
        result = 31 * result + (this.troubleshooting ? 1 : 0);
        result = 31 * result + (this.type == null ? 0 : this.type.hashCode());
        return result;
    }
}
