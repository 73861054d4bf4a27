/*
 * Stores a circle's prices, owner, SKU and tier in Realm, filled from a CircleEntity under a given
 * id. The no-argument constructor is the one Realm requires.
 */
package com.miritec.model_store.base.localstore;

import io.realm.RealmObject;

import lombok.NonNull;

public class CircleFeaturesRealm extends RealmObject {
    private String id;

    private double priceMonth;
    private double priceYear;
    private String ownerId;
    private String skuId;
    private String skuTier;

    public String getId() {
        return id;
    }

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

    public CircleFeaturesRealm() {

    }

    public CircleFeaturesRealm(@NonNull String id, @NonNull CircleEntity circle) {
        // The explicit checks throw NullPointerException naming the missing argument.
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (circle == null) {
            throw new NullPointerException("circle");
        }

        this.id = id;
        // These getters require the circle's features to be non-null, so a circle made by
        // CircleEntity.create makes this constructor throw.
        this.priceMonth = circle.getPriceMonth();
        this.priceYear = circle.getPriceYear();
        this.ownerId = circle.getOwnerId();
        this.skuId = circle.getSkuId();
        // The tier is rebuilt from the parsed PremiumTier, so an unrecognized skuTier string is
        // stored as null.
        this.skuTier = circle.getPremiumTier() != null ? circle.getPremiumTier().jsonEncoding : null;
    }
}
