/*
 * Realm-backed local storage for circle settings, set up on a supplied HandlerThread with the
 * entity class, the Realm class and a new converter. It reports a fixed schema version and the
 * store name "CircleStore".
 */
package com.miritec.model_store.circle_setting_store;

import android.os.HandlerThread;

import com.miritec.model_store.base.StoreConstants;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.CircleSettingRealm;
import com.miritec.model_store.base.localstore.RealmLocalStore;

public class CircleSettingLocalStore extends RealmLocalStore<CircleSettingEntity, CircleSettingRealm, CircleSettingConverter>
{
    /**
     * Package-private, so it is built from this package, as in
     * CircleSettingStoreModule.createLocalStore.
     */
    CircleSettingLocalStore(HandlerThread handlerThread)
    {
        super(handlerThread, CircleSettingEntity.class, CircleSettingRealm.class, new CircleSettingConverter());
    }

    @Override
    public int getSchemaVersion()
    {
        return StoreConstants.DEFAULT_LEVEL;
    }

    @Override
    public String getStoreName()
    {
        return "CircleStore";
    }
}
