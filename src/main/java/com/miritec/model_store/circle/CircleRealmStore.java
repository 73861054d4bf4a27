/*
 * Binds circle entities to their realm records through CircleConverter on the given HandlerThread,
 * and names the store with the default schema level.
 */
package com.miritec.model_store.circle;

import android.os.HandlerThread;

import com.miritec.model_store.base.StoreConstants;
import com.miritec.model_store.base.localstore.CircleConverter;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleRealm;
import com.miritec.model_store.base.localstore.RealmLocalStore;

public class CircleRealmStore extends RealmLocalStore<CircleEntity, CircleRealm, CircleConverter> {

    /**
     * Package-private, so only code in this package, such as CircleStoreFactory, can create it.
     */
    CircleRealmStore(HandlerThread thread) {
        super(thread, CircleEntity.class, CircleRealm.class, new CircleConverter());
    }

    @Override
    public String getStoreName() {
        return "CircleStore";
    }

    @Override
    public int getSchemaVersion() {
        return StoreConstants.DEFAULT_LEVEL;
    }

}
