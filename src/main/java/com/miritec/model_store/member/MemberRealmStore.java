/*
 * Binds the generic Realm-backed store to member entities and their Realm model through a
 * MemberConverter, running on the given handler thread, and supplies the store name and schema
 * version that the base class uses.
 */
package com.miritec.model_store.member;

import android.os.HandlerThread;

import com.miritec.model_store.base.StoreConstants;
import com.miritec.model_store.base.localstore.MemberConverter;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberRealm;
import com.miritec.model_store.base.localstore.RealmLocalStore;

public class MemberRealmStore extends RealmLocalStore<MemberEntity, MemberRealm, MemberConverter> {
    public MemberRealmStore(HandlerThread handlerThread) {
        super(handlerThread, MemberEntity.class, MemberRealm.class, new MemberConverter());
    }

    @Override
    public int getSchemaVersion() {
        return StoreConstants.DEFAULT_LEVEL;
    }

    @Override
    public String getStoreName() {
        return "CircleStore";
    }
}
