/*
 * Contract for two-way mapping between a store entity type and its Realm object type, used by
 * RealmLocalStore for every read and write.
 */
package com.miritec.model_store.base.localstore;

import com.miritec.model_store.base.entity.Entity;

import io.realm.RealmObject;

public abstract class RealmConverter<StoreType extends Entity, RealmType extends RealmObject> {
    public abstract RealmType convertToRealmType(StoreType dataType);

    public abstract StoreType convertToStoreType(RealmType realmType);
}
