/*
 * Supplies a CircleRealmStore by calling the module's provideEmergencyContactConfig on each get,
 * and rejects a null result with a NullPointerException that carries the fixed message.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.circle.CircleRealmStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountStoreFactory implements Factory<CircleRealmStore>{
    private final LoggedInModule module;

    public AccountStoreFactory(LoggedInModule module) {
        // This null check runs only when the JVM has assertions enabled; otherwise a null module
        // is stored and fails later, in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public CircleRealmStore get() {
        return Preconditions.checkNotNull(
                module.provideEmergencyContactConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleRealmStore> create(LoggedInModule module) {
        return new AccountStoreFactory(module);
    }
}
