/*
 * Dagger factory that builds a RootRouter from an Application and a Context, both taken from their
 * providers only when get is called. The module does the construction, while this class gathers
 * the arguments and rejects a null result. The static create only forwards to the constructor.
 */
package com.miritec.koko.root;

import android.app.Application;
import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideLoggedInOutFactory implements Factory<RootRouter> {
    private final RootModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<Context> contextProvider;

    public ProvideLoggedInOutFactory(RootModule module,
            Provider<Application> applicationProvider,
            Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public RootRouter get() {
        // The application provider is read before the context provider, in the module method's
        // parameter order, and each get yields a new RootRouter because the module calls its
        // constructor.
        return Preconditions.checkNotNull(module.createLoggedInOutFactory(applicationProvider
                .get(), contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RootRouter> create(RootModule module,
            Provider<Application> applicationProvider,
            Provider<Context> contextProvider) {
        return new ProvideLoggedInOutFactory(module, applicationProvider, contextProvider);
    }
}
