/*
 * Describes a circle's subscription prices, owner, SKU and tier string, built through Builder,
 * from a Realm record or from a Parcel. The premium tier is not stored: it is parsed from skuTier
 * on each call. PremiumTier.hasPremiumFeature decides whether a feature is available by comparing
 * the tier's ordinal with the feature's minimum tier.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miritec.android.shared.utils.Hashes;

import java.util.Objects;

/**
 * Features of a circle.
 */
public final class CircleFeatures implements Parcelable {

    /**
     * Premium features of the app, grouped by the tier of premium membership that is required to unlock them.
     */
    public enum PremiumFeature implements Parcelable {
        /**
         * Each constant names the lowest tier that unlocks it.
         */
        CRIME_REPORT(PremiumTier.TIER_1),
        UNLIMITED_NOTIFICATIONS(PremiumTier.TIER_1),
        EXTENDED_HISTORY(PremiumTier.TIER_1),
        SAME_DAY_SUPPORT(PremiumTier.TIER_1),

        ROADSIDE_ASSISTANCE(PremiumTier.TIER_2),
        CRASH_DETECTION(PremiumTier.TIER_2),
        WEEKLY_SUMMARY(PremiumTier.TIER_2),
        DRIVE_REPORTS(PremiumTier.TIER_2),

        // Premium features that are currently not supported
        UNSUPPORTED(PremiumTier.TIER_3);

        public final PremiumTier minimalTierRequired;

        PremiumFeature(PremiumTier minimalTierRequired) {
            this.minimalTierRequired = minimalTierRequired;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is parceled, so reordering the constants changes what a parceled
            // value reads back as.
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<PremiumFeature> CREATOR = new Parcelable.Creator<PremiumFeature>() {
            @Override
            public PremiumFeature createFromParcel(Parcel source) {
                // Reads the ordinal back as an array index; a value outside the constant range
                // throws ArrayIndexOutOfBoundsException.
                return PremiumFeature.values()[source.readInt()];
            }

            @Override
            public PremiumFeature[] newArray(int size) {
                return new PremiumFeature[size];
            }
        };
    }

    /**
     * Premium membership tiers.
     */
    public enum PremiumTier {
        TIER_1("1"),
        TIER_2("2"),

        /**
         * The tier required by features that are not supported.
         */
        TIER_3("3"),
        ;

        /**
         * The premium tier string value used in JSON.
         */
        public final String jsonEncoding;

        PremiumTier(String jsonEncoding) {
            this.jsonEncoding = jsonEncoding;
        }

        /**
         * Tiers rank by declaration order: TIER_2 has CRIME_REPORT because ordinal 1 is at least
         * 0, TIER_1 lacks CRASH_DETECTION, and only TIER_3 covers UNSUPPORTED.
         */
        public boolean hasPremiumFeature(PremiumFeature feature) {
            return ordinal() >= feature.minimalTierRequired.ordinal();
        }

        /**
         * Needs an exact match of the encoding string, so "2" gives TIER_2, while null, "4" or "
         * 2" give null.
         */
        public static PremiumTier fromJson(String jsonValue) {
            for (PremiumTier tier : values()) {
                if (Objects.equals(jsonValue, tier.jsonEncoding)) {
                    return tier;
                }
            }
            return null;
        }
    }

    private final double priceMonth;
    private final double priceYear;
    private final String ownerId;
    private final String skuId;
    private final String skuTier;

    public double getPriceMonth() {
        return priceMonth;
    }

    public double getPriceYear() {
        return priceYear;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuTier() {
        return skuTier;
    }

    /**
     * Built with the Builder defaults of 4.99 a month, 49.99 a year and null owner, SKU and tier,
     * so it is not premium.
     */
    private static final CircleFeatures DEFAULT_INSTANCE = new Builder().build();

    public static CircleFeatures defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private CircleFeatures(Builder builder) {
        priceMonth = builder.priceMonth;
        priceYear = builder.priceYear;
        ownerId = builder.ownerId;
        skuId = builder.skuId;
        skuTier = builder.skuTier;
    }

    public static class Builder {
        /**
         * These defaults apply to any field a caller does not set.
         */
        private double priceMonth = 4.99;
        private double priceYear = 49.99;
        private String ownerId = null;
        private String skuId = null;
        private String skuTier = null;

        /**
         * Copies all five fields, so a caller can change a few values of an existing instance and
         * build a new one.
         */
        public Builder from(CircleFeatures src) {
            priceMonth = src.priceMonth;
            priceYear = src.priceYear;
            ownerId = src.ownerId;
            skuId = src.skuId;
            skuTier = src.skuTier;
            return this;
        }

        public Builder setPriceMonth(double priceMonth) {
            this.priceMonth = priceMonth;
            return this;
        }

        public Builder setPriceYear(double priceYear) {
            this.priceYear = priceYear;
            return this;
        }

        public Builder setOwnerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder setSkuId(String skuId) {
            this.skuId = skuId;
            return this;
        }

        public Builder setSkuTier(String skuTier) {
            this.skuTier = skuTier;
            return this;
        }

        public CircleFeatures build() {
            return new CircleFeatures(this);
        }
    }

    /**
     * Reads in the order writeToParcel writes: month price, year price, owner, SKU, tier.
     */
    private CircleFeatures(Parcel in) {
        priceMonth = in.readDouble();
        priceYear = in.readDouble();
        ownerId = in.readString();
        skuId = in.readString();
        skuTier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(priceMonth);
        dest.writeDouble(priceYear);
        dest.writeString(ownerId);
        dest.writeString(skuId);
        dest.writeString(skuTier);
    }

    public static final Parcelable.Creator<CircleFeatures> CREATOR = new Parcelable.Creator<CircleFeatures>() {
        @Override
        public CircleFeatures createFromParcel(Parcel source) {
            return new CircleFeatures(source);
        }

        @Override
        public CircleFeatures[] newArray(int size) {
            return new CircleFeatures[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CircleFeatures)) return false;
        CircleFeatures that = (CircleFeatures)o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, and
        // TextUtils.equals treats two nulls as equal.
        return Double.compare(priceMonth, that.priceMonth) == 0
                && Double.compare(priceYear, that.priceYear) == 0
                && TextUtils.equals(ownerId, that.ownerId)
                && TextUtils.equals(skuId, that.skuId)
                && TextUtils.equals(skuTier, that.skuTier);
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, using multipliers 17 and 31, and
        // hashes a null string as 0.
        int result = 17;
        result = 31 * result + Hashes.hashDouble(priceMonth);
        result = 31 * result + Hashes.hashDouble(priceYear);
        result = 31 * result + (ownerId == null ? 0 : ownerId.hashCode());
        result = 31 * result + (skuId == null ? 0 : skuId.hashCode());
        result = 31 * result + (skuTier == null ? 0 : skuTier.hashCode());
        return result;
    }

    /**
     * Copies the Realm values field for field and keeps skuTier as its raw string.
     */
    public CircleFeatures(CircleFeaturesRealm realm) {
        priceMonth = realm.getPriceMonth();
        priceYear = realm.getPriceYear();
        ownerId = realm.getOwnerId();
        skuId = realm.getSkuId();
        skuTier = realm.getSkuTier();
    }

    // region premium features

    public CircleFeatures.PremiumTier getPremiumTier() {
        // Parsed again on each call; an unrecognized or null skuTier yields null.
        return PremiumTier.fromJson(skuTier);
    }

    /**
     * True for any recognized tier, TIER_3 included.
     */
    public boolean isPremium() {
        return getPremiumTier() != null;
    }

    // endregion
}
