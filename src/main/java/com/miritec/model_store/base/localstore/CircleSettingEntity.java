/*
 * In-memory form of a circle setting: three nullable flags for drive alerts, low-battery alerts
 * and location sharing, plus a WhatChanged marker, identified by a circle id and an optional
 * member id. It can be built from a CircleSettingRealm, and CircleSettingRealm can be built from
 * it, both sides using CircleSettingEntityHelper's key format. The identifier's equals lets a
 * wildcard flag on either side match every other identifier.
 */
package com.miritec.model_store.base.localstore;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class CircleSettingEntity
        extends Entity<Identifier<CircleSettingEntity.CircleSettingIdentifier>> {

    /**
     * Marks which flag a change concerns; the constructor that reads a CircleSettingRealm sets
     * EVERY_PROPERTY_CHANGED.
     */
    public enum WhatChanged {
        MEMBER_BATTERY_ALERT,
        MEMBER_DRIVE_ALERT,
        CIRCLE_LOCATION_SHARING,
        EVERY_PROPERTY_CHANGED

    }

    /**
     * Boolean wrappers, so null means unset; for Boolean fields Lombok names the accessors
     * getIsCompletedDriveAlerts and setIsCompletedDriveAlerts, and likewise for the other two.
     */
    @Getter
    @Setter
    private Boolean isCompletedDriveAlerts;
    @Getter
    @Setter
    private Boolean isLowBatteryAlerts;
    @Getter
    @Setter
    private Boolean isLocationSharingOn;
    /**
     * Has a getter but no setter, so only the constructors set it; the single-argument constructor
     * leaves it null.
     */
    @Getter
    private WhatChanged whatChanged;

    @Override
    public String toString() {
        return "CircleSettingEntity(" +
                "isCompletedDriveAlerts=" + getIsCompletedDriveAlerts() + ", " +
                "isLowBatteryAlerts=" + getIsLowBatteryAlerts() + ", " +
                "isLocationSharingOn=" + getIsLocationSharingOn() + ", " +
                "whatChanged=" + getWhatChanged() + ")";
    }

    /**
     * Identifier of a setting: a required circle id, an optional member id and a wildcard flag
     * that equals consults first.
     */
    public static class CircleSettingIdentifier {
        /**
         * Defaults to false; true makes equals return true against any identifier, whatever its
         * ids.
         */
        @Getter
        @Setter
        Boolean isWildCard = false;
        @Getter private String circleId;
        // this might be null
        @Getter private String memberId;

        /**
         * A null circleId throws NullPointerException with the message circleId; memberId may be
         * null.
         */
        public CircleSettingIdentifier(@NonNull String circleId, String memberId) {
            if (circleId == null) {
                throw new NullPointerException("circleId");
            }
            this.circleId = circleId;
            this.memberId = memberId;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof CircleSettingIdentifier)) {
                return false;
            }
            CircleSettingIdentifier circleSettingIdentifier = (CircleSettingIdentifier) o;
            // a wildcard identifier matches any other identifier
            if (this.isWildCard || circleSettingIdentifier.isWildCard) {
                return true;
            } else if (this.memberId == null && circleSettingIdentifier.getMemberId() == null) {
                return this.circleId.equals(circleSettingIdentifier.circleId);
            } else if (this.memberId == null || circleSettingIdentifier.getMemberId() == null) {
                return false;
            } else {
                return this.circleId.equals(circleSettingIdentifier.circleId) && this.memberId.equals(circleSettingIdentifier.memberId);
            }
        }

        /**
         * Produces the same string CircleSettingRealm stores as its id, e.g. circle c1 and member
         * m1 give c1__m1.
         */
        @Override
        public String toString() {
            return CircleSettingEntityHelper.getPrimaryKey(circleId, memberId);
        }
    }

    @SuppressWarnings("all")
    public CircleSettingEntity(CircleSettingIdentifier circleSettingIdentifier) {
        super(new Identifier<>(circleSettingIdentifier));
    }

    @SuppressWarnings("all")
    public CircleSettingEntity(CircleSettingIdentifier circleSettingIdentifier,
                               Boolean isCompletedDriveAlerts, Boolean isLowBatteryAlerts,
                               Boolean isLocationSharingOn, WhatChanged whatChanged) {
        super(new Identifier<>(circleSettingIdentifier));
        this.isCompletedDriveAlerts = isCompletedDriveAlerts;
        this.isLowBatteryAlerts = isLowBatteryAlerts;
        this.isLocationSharingOn = isLocationSharingOn;
        this.whatChanged = whatChanged;
    }

    /**
     * Rebuilds the identifier from the stored circle and member ids, so its wildcard flag is
     * false, copies the three flags and marks every property as changed; the stored placeSettings
     * are not carried over.
     */
    public CircleSettingEntity(CircleSettingRealm circleSettingRealm) {
        super(new Identifier<>(new CircleSettingIdentifier(circleSettingRealm.getCircleId(), circleSettingRealm.getMemberId())));
        isCompletedDriveAlerts = circleSettingRealm.getIsCompletedDriveAlerts();
        isLowBatteryAlerts = circleSettingRealm.getIsLowBatteryAlerts();
        isLocationSharingOn = circleSettingRealm.getIsLocationSharingOn();
        whatChanged = WhatChanged.EVERY_PROPERTY_CHANGED;
    }

}
