/*
 * Hands out the MemberListCache made by the module's no-argument provideEntityStoreBuilder, and
 * fails with NullPointerException if the module returns null.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.member.MemberListCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionStoreFactory
        implements Factory<MemberListCache> {
    private final LoggedInModule module;

    public SessionStoreFactory(LoggedInModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails on the first
        // get.
        assert module != null;
        this.module = module;
    }

    @Override
    public MemberListCache get() {
        return Preconditions.checkNotNull(
                module.provideEntityStoreBuilder(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MemberListCache> create(LoggedInModule module) {
        return new SessionStoreFactory(module);
    }
}
