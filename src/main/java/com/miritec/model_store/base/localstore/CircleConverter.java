/*
 * Maps circles between the Realm record and the local entity, handing each direction to the target
 * type's constructor that takes the other type.
 */
package com.miritec.model_store.base.localstore;

public class CircleConverter extends RealmConverter<CircleEntity, CircleRealm> {

    @Override
    public CircleEntity convertToStoreType(CircleRealm realm) {
        return new CircleEntity(realm);
    }

    @Override
    public CircleRealm convertToRealmType(CircleEntity entity) {
        return new CircleRealm(entity);
    }
}
