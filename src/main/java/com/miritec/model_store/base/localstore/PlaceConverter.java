/*
 * Maps between PlaceEntity and its persisted PlaceRealm form for RealmConverter, delegating each
 * direction to the matching constructor.
 */
package com.miritec.model_store.base.localstore;

public class PlaceConverter extends RealmConverter<PlaceEntity, PlaceRealm> {
    @Override
    public PlaceEntity convertToStoreType(PlaceRealm realmType) {
        return new PlaceEntity(realmType);
    }

    @Override
    public PlaceRealm convertToRealmType(PlaceEntity storeType) {
        return new PlaceRealm(storeType);
    }
}
