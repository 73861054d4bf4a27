/*
 * Produces a MemberProcessorCache from LoggedInModule.provideEntityCache, which takes no
 * arguments; ModelStoreAggregateFactory receives this type through its placeStoreProvider. Every
 * get() calls the module again, keeping no instance.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.member.MemberProcessorCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaceStoreFactory implements Factory<MemberProcessorCache> {
    private final LoggedInModule module;

    public PlaceStoreFactory(LoggedInModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public MemberProcessorCache get() {
        return provideModelStoreAdapter();
    }

    public MemberProcessorCache provideModelStoreAdapter() {
        // checkNotNull turns a null cache into a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.provideEntityCache(),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<MemberProcessorCache> create(LoggedInModule module) {
        return new PlaceStoreFactory(module);
    }
}
