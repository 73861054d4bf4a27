/*
 * Holds one member's alert settings for one place, keyed by a PlaceAlertId: a name, a place type,
 * and separate arrive and leave triggers. Instances can be built from explicit values, from the
 * persisted PlaceAlertRealm row, or from an Android Parcel. writeToParcel and the Parcel
 * constructor must agree on field order: base entity data first, then name, type name, arrive and
 * leave. The nested AlertSetting is a separate mutable pair of the same two flags, compared by
 * value.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.place_alerts.PlaceAlertId;

/**
 * Contains configured parameters for PlaceAlert including relationship to
 * member
 *
 * Model for this class is implemented by {@link PlaceAlertRealm} which persists this model locally.
 */

public class PlaceAlertEntity extends Entity<PlaceAlertId> {
    /**
     * Lets the Android platform rebuild an entity from a Parcel by delegating to the Parcel
     * constructor; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<PlaceAlertEntity> CREATOR = new Parcelable.Creator<PlaceAlertEntity>() {
        @Override
        public PlaceAlertEntity createFromParcel(Parcel in) {
            return new PlaceAlertEntity(in);
        }

        @Override
        public PlaceAlertEntity[] newArray(int size) {
            return new PlaceAlertEntity[size];
        }
    };
    /**
     * Place name
     */
    private final String name;
    /**
     * Place type
     */
    private final PlaceType type;
    /**
     * Whether this alert will be triggered on arrival
     */
    private final boolean arrive;
    /**
     * Whether this alert will be triggered on departure
     */
    private final boolean leave;
    /**
     * Initializes PlaceAlert with placeId, memberId and circleId
     */

    public PlaceAlertEntity(PlaceAlertId id) {
        // Defaults for an alert with only an id: empty name, OTHER type, and both triggers off, so
        // it fires on neither arrival nor departure.
        this(id, "", PlaceType.OTHER, false, false);
    }

    public PlaceAlertEntity(PlaceAlertId id, String name, PlaceType type, boolean arrive, boolean leave) {
        super(id);
        this.name = name;
        this.type = type;
        this.arrive = arrive;
        this.leave = leave;
    }

    public PlaceAlertEntity(PlaceAlertRealm placeAlertRealm){
        // Rebuilds the compound id from the row's circle, place and member ids in that argument
        // order. The row's type must be non-null, or the getEnum call throws a
        // NullPointerException.
        this(
                new PlaceAlertId(
                        placeAlertRealm.getCircleId(),
                        placeAlertRealm.getPlaceId(),
                        placeAlertRealm.getMemberId()
                ),
                placeAlertRealm.getName(),
                placeAlertRealm.getType().getEnum(),
                placeAlertRealm.isArrive(),
                placeAlertRealm.isLeave());
    }

    public PlaceAlertEntity(Parcel in) {
        // The base class must consume its part of the Parcel first, mirroring writeToParcel, so
        // the reads below start at the name.
        super(in);
        this.name = in.readString();
        // The type travels as its constant name, so valueOf round-trips it; a name that is not a
        // PlaceType constant throws IllegalArgumentException.
        this.type = PlaceType.valueOf(in.readString());
        // Any positive int reads as true; the writer only ever writes 1 or 0.
        this.arrive = (in.readInt() > 0);
        this.leave = (in.readInt() > 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        // The type must be non-null here, since name() is called on it.
        dest.writeString(type.name());
        dest.writeInt(arrive ? 1 : 0);
        dest.writeInt(leave ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PlaceAlertEntity(super=" + super.toString() + ", name=" + getName() + ", type=" + getType()
                + ", arrive=" + isArrive() + ", leave=" + isLeave() + ")";
    }

    //Getters

    public String getName() {
        return name;
    }

    public PlaceType getType() {
        return type;
    }

    public boolean isArrive() {
        return arrive;
    }

    public boolean isLeave() {
        return leave;
    }

    /**
     * A mutable arrive/leave pair, separate from the immutable entity, whose setters allow
     * toggling either flag in place.
     */
    public static class AlertSetting {

        private boolean arrive;
        private boolean leave;

        public boolean isArrive() {
            return arrive;
        }

        public void setArrive(boolean arrive) {
            this.arrive = arrive;
        }

        public boolean isLeave() {
            return leave;
        }

        public void setLeave(boolean leave) {
            this.leave = leave;
        }

        public AlertSetting(boolean arrive, boolean leave) {
            this.arrive = arrive;
            this.leave = leave;
        }

        /**
         * True when at least one trigger is set; for example, arrive false and leave true is still
         * on.
         */
        public boolean isOn() {
            return this.arrive || this.leave;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object obj) {
            // The instanceof test also rejects null, so no separate null check is needed.
            if (!(obj instanceof AlertSetting)) {
                return false;
            }
            final AlertSetting setting = (AlertSetting) obj;
            return setting.arrive == arrive && setting.leave == leave;
        }
    }
}
