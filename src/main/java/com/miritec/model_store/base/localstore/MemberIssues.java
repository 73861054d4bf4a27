/*
 * Immutable issue-state value (two flags, four display strings and an issue Type) that moves
 * between Gson JSON, Android Parcels and Realm storage. Instances come from the Builder, from a
 * Parcel through CREATOR, or from a MemberIssuesRealm row. The shared defaultInstance is simply a
 * Builder result with every field at its default. writeToParcel and the Parcel constructor must
 * keep the same field order, and equals and hashCode cover the same seven fields.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import lombok.Value;

@Value
public class MemberIssues implements Parcelable {

    /**
     * Gson writes each annotated constant as its short value and also accepts the listed
     * alternates when reading; the last three constants carry no annotation, so Gson uses their
     * plain constant names.
     */
    public enum Type {
        @SerializedName(value = "bd", alternate = {})
        OUT_OF_BATTERY,
        @SerializedName(value = "br", alternate = { "BR", "BACKGROUND_REFRESH_OFF" })
        BACKGROUND_REFRESH_OFF,
        @SerializedName(value = "ls", alternate = { "LS", "LOCATION_SERVICES_OFF" })
        LOCATION_SERVICES_OFF,
        @SerializedName(value = "lc", alternate = { "LC", "LOST_CONNECTION" })
        LOST_CONNECTION,
        @SerializedName(value = "lp", alternate = { "LP", "LOCATION_PERMISSIONS" })
        LOCATION_PERMISSIONS,
        @SerializedName(value = "lp_w", alternate = { "LP_W", "LOCATION_PERMISSIONS_WHILE_IN_USE" })
        LOCATION_PERMISSIONS_WHILE_IN_USE,
        @SerializedName(value = "lo", alternate = { "LO", "LOGGED_OUT" })
        LOGGED_OUT,
        @SerializedName(value = "ps", alternate = { "PS", "POWER_SAVE_MODE" })
        POWER_SAVE_MODE,
        BATTERY_OPTIMIZATION_ON,
        INCOMPLETE,
        UNKNOWN
    }

    public static final Parcelable.Creator<MemberIssues> CREATOR = new Parcelable.Creator<MemberIssues>() {
        @Override
        public MemberIssues createFromParcel(Parcel source) {
            return new MemberIssues(source);
        }

        @Override
        public MemberIssues[] newArray(int size) {
            return new MemberIssues[size];
        }
    };
    /**
     * Built through a fresh Builder, so both flags are false, all four strings are null and type
     * is UNKNOWN.
     */
    private static final MemberIssues DEFAULT_INSTANCE = new MemberIssues();
    private final boolean disconnected;
    private final String status;
    private final String title;
    private final String dialog;
    private final String action;
    private final boolean troubleshooting;
    private final Type type;

    public static MemberIssues defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private MemberIssues() {
        this(new Builder());
    }

    /**
     * Copies the Builder's current values, so later setter calls on the same Builder leave this
     * instance unchanged.
     */
    private MemberIssues(Builder builder) {
        this.disconnected = builder.disconnected;
        this.status = builder.status;
        this.title = builder.title;
        this.dialog = builder.dialog;
        this.action = builder.action;
        this.troubleshooting = builder.troubleshooting;
        this.type = builder.type;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a flag, four strings, a flag, then the
     * optional type; booleans travel as ints, and any positive value means true.
     */
    private MemberIssues(Parcel in) {
        this.disconnected = in.readInt() > 0;
        this.status = in.readString();
        this.title = in.readString();
        this.dialog = in.readString();
        this.action = in.readString();
        this.troubleshooting = in.readInt() > 0;

        // A presence flag precedes the type name
        if (in.readInt() > 0) {
            // The name is resolved with Type.valueOf, so it must match a constant name exactly.
            this.type = Type.valueOf(in.readString());
        } else {
            // A null type is written as a 0 flag and comes back here as UNKNOWN, so a parcel round
            // trip never restores null.
            this.type = Type.UNKNOWN;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.disconnected ? 1 : 0);
        dest.writeString(this.status);
        dest.writeString(this.title);
        dest.writeString(this.dialog);
        dest.writeString(this.action);
        dest.writeInt(this.troubleshooting ? 1 : 0);

        // The constant name follows only when the flag is 1; for a null type only the 0 is
        // written, and the reader then skips the string.
        dest.writeInt(this.type != null ? 1 : 0);
        if (this.type != null) {
            dest.writeString(type.name());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MemberIssues)) return false;
        final MemberIssues other = (MemberIssues) o;
        // TextUtils.equals treats two null strings as equal and null against non-null as
        // different; type is compared by identity, which is enough for enum constants.
        return !(disconnected != other.disconnected ||
                !TextUtils.equals(status, other.status) ||
                !TextUtils.equals(title, other.title) ||
                !TextUtils.equals(dialog, other.dialog) ||
                !TextUtils.equals(action, other.action) ||
                troubleshooting != other.troubleshooting || type != other.type);
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        // Starts at 17 and folds in each field as result*31+part, with false and null adding 0;
        // e.g. disconnected true gives 17*31+1 = 528 after the first step, and int overflow simply
        // wraps.
        int result = 17;
        result = result * PRIME + (this.disconnected ? 1 : 0);
        result = result * PRIME + (this.status == null ? 0 : this.status.hashCode());
        result = result * PRIME + (this.title == null ? 0 : this.title.hashCode());
        result = result * PRIME + (this.dialog == null ? 0 : this.dialog.hashCode());
        result = result * PRIME + (this.action == null ? 0 : this.action.hashCode());
        result = result * PRIME + (this.troubleshooting ? 1 : 0);
        result = result * PRIME + (this.type != null ? this.type.hashCode() : 0);
        return result;
    }

    /**
     * Starts with both flags false, strings null and type UNKNOWN; each setter returns this
     * Builder for chaining, and each build() call makes a separate instance.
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

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public MemberIssues build() {
            return new MemberIssues(this);
        }
    }

    /**
     * Copies each column of a stored row; the type comes from the row's MemberIssuesTypeRealm
     * child through getEnum, which maps a missing name to UNKNOWN.
     */
    public MemberIssues(MemberIssuesRealm memberIssuesRealm) {
        this.disconnected = memberIssuesRealm.isDisconnected();
        this.status = memberIssuesRealm.getStatus();
        this.title = memberIssuesRealm.getTitle();
        this.dialog = memberIssuesRealm.getDialog();
        this.action = memberIssuesRealm.getAction();
        this.troubleshooting = memberIssuesRealm.isTroubleshooting();
        this.type = memberIssuesRealm.getType().getEnum();
    }
}
