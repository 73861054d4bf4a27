/*
 * Produces the com.appboy.e value. Each get first asks the context provider for a Context, then
 * passes it to the module's provideAppboyUser. If the module returns null, it throws
 * NullPointerException.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppboyFactory implements Factory<com.appboy.e> {
    private final LoggedInModule module;

    private final Provider<Context> contextProvider;

    public AppboyFactory(LoggedInModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public com.appboy.e get() {
        // Nothing is cached here, so every call resolves the Context again and calls the module
        // again.
        return Preconditions.checkNotNull(
                module.provideAppboyUser(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<com.appboy.e> create(LoggedInModule module, Provider<Context> contextProvider) {
        return new AppboyFactory(module, contextProvider);
    }
}
