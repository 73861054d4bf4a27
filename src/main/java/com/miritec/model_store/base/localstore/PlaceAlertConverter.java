/*
 * Converts between PlaceAlertEntity and PlaceAlertRealm in both directions, each by calling the
 * other type's constructor with the given object.
 */
package com.miritec.model_store.base.localstore;

public class PlaceAlertConverter extends RealmConverter<PlaceAlertEntity, PlaceAlertRealm> {
    @Override
    public PlaceAlertEntity convertToStoreType(PlaceAlertRealm realm) {
        return new PlaceAlertEntity(realm);
    }

    @Override
    public PlaceAlertRealm convertToRealmType(PlaceAlertEntity entity) {
        return new PlaceAlertRealm(entity);
    }
}
