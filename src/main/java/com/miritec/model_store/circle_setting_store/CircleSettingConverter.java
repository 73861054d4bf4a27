package com.miritec.model_store.circle_setting_store;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.CircleSettingRealm;
import com.miritec.model_store.base.localstore.RealmConverter;

import io.realm.RealmObject;

/**
 * Converts between CircleSettingEntity and CircleSettingRealm in both directions. Both casts throw
 * ClassCastException for any other type.
 */
public class CircleSettingConverter extends RealmConverter<CircleSettingEntity, CircleSettingRealm>
{
    @Override
    public CircleSettingRealm convertToRealmType(CircleSettingEntity from)
    {
        return toRealm((CircleSettingEntity) from);
    }

    @Override
    public CircleSettingEntity convertToStoreType(CircleSettingRealm from)
    {
        return toEntity((CircleSettingRealm) from);
    }

    public CircleSettingEntity toEntity(CircleSettingRealm realm)
    {
        return new CircleSettingEntity(realm);
    }

    public CircleSettingRealm toRealm(CircleSettingEntity entity)
    {
        return new CircleSettingRealm(entity);
    }

}
