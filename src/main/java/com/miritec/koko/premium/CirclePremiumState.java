/*
 * Holds an immutable premium state for one circle (tier, circle id and premium flag) and a nested
 * snapshot that pairs such a state with the circle's own premium data plus pending and checkout
 * flags. Both types define value equality over their fields, so equal instances compare and hash
 * the same. A snapshot is built either from a CircleEntity, which supplies its id, premium flag
 * and tier, or from those values given directly.
 */
package com.miritec.koko.premium;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures.PremiumTier;

import java.util.Objects;

public class CirclePremiumState {
    private final PremiumTier tier;
    private final String circleId;
    private final boolean premium;

    public PremiumTier getTier() {
        return this.tier;
    }

    public String getCircleId() {
        return this.circleId;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public CirclePremiumState(PremiumTier tier, String circleId, boolean premium) {
        this.tier = tier;
        this.circleId = circleId;
        this.premium = premium;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CirclePremiumState that = (CirclePremiumState) o;
        // Tier is compared with == because it is an enum; the circle id goes through
        // Objects.equals, so two null ids count as equal.
        if (isPremium() == that.isPremium() && getTier() == that.getTier() && Objects.equals(getCircleId(), that.getCircleId())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal states always produce the
        // same hash.
        return Objects.hash(new Object[]{getTier(), getCircleId(), Boolean.valueOf(isPremium())});
    }

    /**
     * Keeps the circle's own premium flag and tier separately from the wrapped state, so the two
     * can differ within one snapshot.
     */
    public static class StateSnapshot {
        /**
         * Set only by the entity-based constructors; it stays null when the snapshot is built from
         * raw values, and it is left out of equals and hashCode.
         */
        private CircleEntity circleEntity;
        private final String circleId;
        private boolean fromCheckout;
        private final boolean premium;
        private final PremiumTier premiumTier;
        private boolean purchasePending;
        private final CirclePremiumState stateValue;

        public CirclePremiumState getPremiumState() {
            return this.stateValue;
        }

        public CircleEntity getCircleEntity() {
            return this.circleEntity;
        }

        public String getCircleId() {
            return this.circleId;
        }

        public boolean isPremium() {
            return this.premium;
        }

        public PremiumTier getTier() {
            return this.premiumTier;
        }

        public boolean isPurchasePending() {
            return this.purchasePending;
        }

        public boolean isFromCheckout() {
            return this.fromCheckout;
        }

        public StateSnapshot(CirclePremiumState premiumState, CircleEntity entity) {
            // Defaults both pending and fromCheckout to false.
            this(premiumState, entity, false, false);
        }

        public StateSnapshot(CirclePremiumState premiumState, CircleEntity entity, boolean pending, boolean fromCheckout) {
            // requireNonNull throws NullPointerException for a null id value before any field is
            // assigned.
            this(premiumState, Objects.requireNonNull(entity.getId().getValue()), entity.isPremium(), entity.getPremiumTier(), pending, fromCheckout);
            this.circleEntity = entity;
        }

        public StateSnapshot(CirclePremiumState premiumState, String circleId, boolean premium, PremiumTier tier, boolean pending, boolean fromCheckout) {
            this.stateValue = premiumState;
            this.circleId = circleId;
            this.premium = premium;
            this.premiumTier = tier;
            this.purchasePending = pending;
            this.fromCheckout = fromCheckout;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            StateSnapshot that = (StateSnapshot) o;
            // Compares every field except circleEntity, so snapshots built from different entity
            // objects with the same values are equal.
            if (isPremium() == that.isPremium() && isPurchasePending() == that.isPurchasePending() && isFromCheckout() == that.isFromCheckout() && Objects.equals(getPremiumState(), that.getPremiumState()) && Objects.equals(getCircleId(), that.getCircleId()) && getTier() == that.getTier()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(new Object[]{getPremiumState(), getCircleId(), Boolean.valueOf(isPremium()), getTier(), Boolean.valueOf(isPurchasePending()), Boolean.valueOf(isFromCheckout())});
        }
    }
}
