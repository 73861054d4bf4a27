/*
 * Holds an unchangeable set of member feature flags plus a share-off timestamp. Instances are made
 * through the Builder, copied from a stored MemberFeaturesRealm, or read from a Parcel. The
 * Builder's defaults also define the shared default instance. In a Parcel each boolean is written
 * as an int 1 or 0 and the timestamp as a long, in a fixed order that the private Parcel
 * constructor reads back. equals and hashCode both cover all seven fields.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.shared.utils.Hashes;

/**
 * Immutable value class used to represent a member's features.
 */
public final class MemberFeatures implements Parcelable {
    /**
     * Built once when the class loads, from the Builder defaults. defaultInstance hands out this
     * same object on every call, which works because its fields cannot change.
     */
    private static final MemberFeatures DEFAULT_INSTANCE = new MemberFeatures.Builder().build();

    private final boolean device;
    private final boolean smartphone;
    private final boolean nonSmartphoneLocating;
    private final boolean shareLocation;
    /**
     * The Builder sets this to -1 unless another value is set.
     */
    private final long shareOffTimestamp;
    private final boolean pendingInvite;
    private final boolean mapDisplay;

    // @formatter:off
    @Override public String toString() {
        // The output goes through the getters and looks like "MemberFeatures(device=true,
        // smartphone=true, ...)". This format differs from the static toString below.
        return "MemberFeatures(" +
            "device=" + isDevice() +
            ", smartphone=" + isSmartphone() +
            ", nonSmartphoneLocating=" + isNonSmartphoneLocating() +
            ", shareLocation=" + isShareLocation() +
            ", shareOffTimestamp=" + getShareOffTimestamp() +
            ", pendingInvite=" + isPendingInvite() +
            ", mapDisplay=" + isMapDisplay() +
        ")";
    }

    public boolean isDevice() {
        return device;
    }

    public boolean isSmartphone() {
        return smartphone;
    }

    public boolean isNonSmartphoneLocating() {
        return nonSmartphoneLocating;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public long getShareOffTimestamp() {
        return shareOffTimestamp;
    }

    public boolean isPendingInvite() {
        return pendingInvite;
    }

    public boolean isMapDisplay() {
        return mapDisplay;
    }
    // @formatter:on

    public static MemberFeatures defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builder for member features values.
     */
    public static class Builder {
        /**
         * A fresh Builder gives device, smartphone, shareLocation and mapDisplay true,
         * nonSmartphoneLocating and pendingInvite false, and shareOffTimestamp -1.
         */
        private boolean device = true;
        private boolean smartphone = true;
        private boolean nonSmartphoneLocating = false;
        private boolean shareLocation = true;
        private long shareOffTimestamp = -1;
        private boolean pendingInvite = false;
        private boolean mapDisplay = true;

        /**
         * The parameter shares the class's name, so inside this method MemberFeatures.device reads
         * the argument's field rather than a static member. A null argument keeps the Builder's
         * current values.
         */
        public MemberFeatures.Builder from(com.miritec.model_store.base.localstore.MemberFeatures MemberFeatures) {
            if (MemberFeatures != null) {
                this.device = MemberFeatures.device;
                this.smartphone = MemberFeatures.smartphone;
                this.nonSmartphoneLocating = MemberFeatures.nonSmartphoneLocating;
                this.shareLocation = MemberFeatures.shareLocation;
                this.shareOffTimestamp = MemberFeatures.shareOffTimestamp;
                this.pendingInvite = MemberFeatures.pendingInvite;
                this.mapDisplay = MemberFeatures.mapDisplay;
            }
            return this;
        }

        public MemberFeatures.Builder setDevice(boolean device) {
            this.device = device;
            return this;
        }

        public MemberFeatures.Builder setSmartphone(boolean smartphone) {
            this.smartphone = smartphone;
            return this;
        }

        public MemberFeatures.Builder setNonSmartphoneLocating(boolean nonSmartphoneLocating) {
            this.nonSmartphoneLocating = nonSmartphoneLocating;
            return this;
        }

        public MemberFeatures.Builder setShareLocation(boolean shareLocation) {
            this.shareLocation = shareLocation;
            return this;
        }

        public MemberFeatures.Builder setShareOffTimestamp(long shareOffTimestamp) {
            this.shareOffTimestamp = shareOffTimestamp;
            return this;
        }

        public MemberFeatures.Builder setPendingInvite(boolean pendingInvite) {
            this.pendingInvite = pendingInvite;
            return this;
        }

        public MemberFeatures.Builder setMapDisplay(boolean mapDisplay) {
            this.mapDisplay = mapDisplay;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so one Builder can be changed
         * and built again.
         */
        public MemberFeatures build() {
            return new MemberFeatures(this);
        }
    }

    /**
     * Private, so outside code gets instances only through the Builder, the Parcel creator or the
     * stored-row constructor.
     */
    private MemberFeatures(MemberFeatures.Builder builder) {
        this.device = builder.device;
        this.smartphone = builder.smartphone;
        this.nonSmartphoneLocating = builder.nonSmartphoneLocating;
        this.shareLocation = builder.shareLocation;
        this.shareOffTimestamp = builder.shareOffTimestamp;
        this.pendingInvite = builder.pendingInvite;
        this.mapDisplay = builder.mapDisplay;
    }

    public static final Parcelable.Creator<MemberFeatures> CREATOR = new Parcelable.Creator<MemberFeatures>() {
        @Override
        public MemberFeatures createFromParcel(Parcel in) {
            return new MemberFeatures(in);
        }

        @Override
        public MemberFeatures[] newArray(int size) {
            return new MemberFeatures[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them, and any int above 0 counts as
     * true.
     */
    private MemberFeatures(Parcel in) {
        this.device = in.readInt() > 0;
        this.smartphone = in.readInt() > 0;
        this.nonSmartphoneLocating = in.readInt() > 0;
        this.shareLocation = in.readInt() > 0;
        this.shareOffTimestamp = in.readLong();
        this.pendingInvite = in.readInt() > 0;
        this.mapDisplay = in.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as ints 1 or 0. Their positions must stay in step with the Parcel
        // constructor.
        dest.writeInt(this.device ? 1 : 0);
        dest.writeInt(this.smartphone ? 1 : 0);
        dest.writeInt(this.nonSmartphoneLocating ? 1 : 0);
        dest.writeInt(this.shareLocation ? 1 : 0);
        dest.writeLong(this.shareOffTimestamp);
        dest.writeInt(this.pendingInvite ? 1 : 0);
        dest.writeInt(this.mapDisplay ? 1 : 0);
    }

    // @formatter:off
    @Override public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MemberFeatures)) {
            return false;
        }
        MemberFeatures other = (MemberFeatures) obj;
        // Every field takes part, so two instances that differ only in shareOffTimestamp are not
        // equal.
        return this.device == other.device &&
               this.smartphone == other.smartphone &&
               this.nonSmartphoneLocating == other.nonSmartphoneLocating &&
               this.shareLocation == other.shareLocation &&
               this.shareOffTimestamp == other.shareOffTimestamp &&
               this.pendingInvite == other.pendingInvite &&
               this.mapDisplay == other.mapDisplay;
    }

    @Override public int hashCode() {
        // This uses the 17 and 31 combining scheme. For example, device true gives r = 31 * 17 + 1
        // = 528 after the first step. The long timestamp is folded to an int through
        // Hashes.hashLong.
        int r = 17;
        r = 31 * r + (device ? 1 : 0);
        r = 31 * r + (smartphone ? 1 : 0);
        r = 31 * r + (nonSmartphoneLocating ? 1 : 0);
        r = 31 * r + (shareLocation ? 1 : 0);
        r = 31 * r + Hashes.hashLong(shareOffTimestamp);
        r = 31 * r + (pendingInvite ? 1 : 0);
        r = 31 * r + (mapDisplay ? 1 : 0);
        return r;
    }
    // @formatter:on

    public static String toString(MemberFeatures features) {
        // A null argument gives an empty string. Otherwise each field is appended as a
        // space-prefixed key:value pair, for example " device:true smartphone:false ...".
        StringBuilder builder = new StringBuilder();

        if (features != null) {
            builder.append(" device:").append(features.device);
            builder.append(" smartphone:").append(features.smartphone);
            builder.append(" nonSmartphoneLocating:").append(features.nonSmartphoneLocating);
            builder.append(" shareLocation:").append(features.shareLocation);
            builder.append(" shareOffTimestamp:").append(features.shareOffTimestamp);
            builder.append(" pendingInvite:").append(features.pendingInvite);
            builder.append(" mapDisplay:").append(features.mapDisplay);
        }

        return builder.toString();
    }

    /**
     * Copies each field from the stored row; a null argument throws NullPointerException on the
     * first read.
     */
    public MemberFeatures(MemberFeaturesRealm memberFeaturesRealm) {
        this.device = memberFeaturesRealm.isDevice();
        this.smartphone = memberFeaturesRealm.isSmartphone();
        this.nonSmartphoneLocating = memberFeaturesRealm.isNonSmartphoneLocating();
        this.shareLocation = memberFeaturesRealm.isShareLocation();
        this.shareOffTimestamp = memberFeaturesRealm.getShareOffTimestamp();
        this.pendingInvite = memberFeaturesRealm.isPendingInvite();
        this.mapDisplay = memberFeaturesRealm.isMapDisplay();
    }
}
