/*
 * Adapts circle settings between the store-level entity and its Realm-backed form. Each direction
 * builds a new object from the other one's constructor.
 */
package com.miritec.model_store.circle_setting_store;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.CircleSettingRealm;
import com.miritec.model_store.base.localstore.RealmConverter;

import io.realm.RealmObject;

/**
 * Converts between CircleSettingEntity and CircleSettingRealm in both directions.
 */
public class CircleSettingConverter extends RealmConverter<CircleSettingEntity, CircleSettingRealm>
{
    /**
     * Both overrides delegate to the public helpers below, so the conversion logic lives in one
     * place per direction.
     */
    @Override
    public CircleSettingRealm convertToRealmType(CircleSettingEntity from)
    {
        return toRealm(from);
    }

    @Override
    public CircleSettingEntity convertToStoreType(CircleSettingRealm from)
    {
        return toEntity(from);
    }

    /**
     * Builds the entity from the Realm object's constructor; no fields are copied here.
     */
    public CircleSettingEntity toEntity(CircleSettingRealm realm)
    {
        return new CircleSettingEntity(realm);
    }

    public CircleSettingRealm toRealm(CircleSettingEntity entity)
    {
        return new CircleSettingRealm(entity);
    }

}
