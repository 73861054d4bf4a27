/*
 * Stores a CircleType as the enum's constant name, keyed by the owning circle's id. saveEnum
 * writes the name, and getEnum reads it back and converts it through the proxy accessors.
 */
package com.miritec.model_store.base.localstore;

import io.realm.CircleTypeRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import lombok.NonNull;

public class CircleTypeRealm extends RealmObject implements CircleTypeRealmRealmProxyInterface {

    private String id;
    private String circleType;

    public String getId() {
        return realmGet$id();
    }

    public CircleTypeRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * A null id throws NullPointerException after the context injection, and a null circleType
     * also throws NullPointerException, from toString().
     */
    public CircleTypeRealm(@NonNull String id, CircleType circleType) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        if (id == null) {
            throw new NullPointerException("id");
        }
        realmSet$id(id);
        realmSet$circleType(circleType.toString());
    }

    public void saveEnum(CircleType status) {
        realmSet$circleType(status.toString());
    }

    /**
     * valueOf needs the exact constant name, e.g. BASIC; a lowercase basic, or the null left by
     * the no-argument constructor, throws.
     */
    public CircleType getEnum() {
        return CircleType.valueOf(realmGet$circleType());
    }

    @Override
    public String realmGet$circleType() {
        return circleType;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$circleType(String circleType) {
        this.circleType = circleType;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }
}
