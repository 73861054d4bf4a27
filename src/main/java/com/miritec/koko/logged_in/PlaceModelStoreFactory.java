/*
 * Produces a MemberRealmStore, whatever the class name suggests, obtained from
 * LoggedInModule.provideMemberStoreConfig with no inputs; that type is the local-store input of
 * ModelStoreAggregateFactory. Each get() calls the module anew.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.member.MemberRealmStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaceModelStoreFactory implements Factory<MemberRealmStore> {
    private final LoggedInModule module;

    public PlaceModelStoreFactory(LoggedInModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public MemberRealmStore get() {
        return provideLocalStore();
    }

    public MemberRealmStore provideLocalStore() {
        // A null from the module becomes a NullPointerException.
        return Preconditions.checkNotNull(
                module.provideMemberStoreConfig(),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<MemberRealmStore> create(LoggedInModule module) {
        return new PlaceModelStoreFactory(module);
    }
}
