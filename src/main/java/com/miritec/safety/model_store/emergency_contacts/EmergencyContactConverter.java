/*
 * Bridges the local store's two representations: convertToStoreType rebuilds an
 * EmergencyContactEntity from its Realm row, and convertToRealmType builds a fresh, unmanaged
 * Realm object from an entity.
 */
package com.miritec.safety.model_store.emergency_contacts;

import com.miritec.model_store.base.localstore.RealmConverter;

public class EmergencyContactConverter extends RealmConverter<EmergencyContactEntity, EmergencyContactRealm> {
    @Override
    public EmergencyContactEntity convertToStoreType(EmergencyContactRealm object) {
        return new EmergencyContactEntity(object);
    }

    @Override
    public EmergencyContactRealm convertToRealmType(EmergencyContactEntity object) {
        return new EmergencyContactRealm(object);
    }
}
