/*
 * Configures the Realm database behind the local emergency contact store. The RealmLocalStore base
 * class does the storing and uses EmergencyContactConverter to move between entities and rows.
 */
package com.miritec.safety.model_store.emergency_contacts;

import android.annotation.SuppressLint;
import android.content.Context;

import com.miritec.model_store.base.StoreConstants;
import com.miritec.model_store.base.localstore.RealmLocalStore;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.annotations.RealmModule;

public class EmergencyContactsLocalStore extends RealmLocalStore<EmergencyContactEntity, EmergencyContactRealm, EmergencyContactConverter> {

    public EmergencyContactsLocalStore() {
        super(EmergencyContactEntity.class, EmergencyContactRealm.class, new EmergencyContactConverter());
    }

    @SuppressLint("RestrictedApi")
    public EmergencyContactsLocalStore(Object context) {
        super(EmergencyContactEntity.class);
    }

    /**
     * Realm.init must run before the configuration is built. The file is named by getStoreName,
     * versioned by getSchemaVersion and limited to MySafetyModule, and the builder passes through
     * addMigration before build.
     */
    @Override
    protected void initRealm(Context context) {
        Realm.init(context);
        realmConfig = addMigration(new RealmConfiguration.Builder()
                .name(getStoreName())
                .schemaVersion(getSchemaVersion())
                .modules(new MySafetyModule()))
                .build();
    }

    @Override
    public int getSchemaVersion() {
        return StoreConstants.MAX_LEVEL;
    }

    @Override
    public String getStoreName() {
        return "EmergencyContactsStore";
    }

    @RealmModule
    public class MySafetyModule {
    }
}
