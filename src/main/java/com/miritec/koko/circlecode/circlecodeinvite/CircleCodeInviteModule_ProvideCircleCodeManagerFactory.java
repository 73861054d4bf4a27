/*
 * Holds the module and a context provider. Each get() asks the module again, so every call returns
 * whatever provideCircleCodeManager builds, and a null result becomes an exception.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.content.Context;

import com.miritec.circlecodes.CircleCodesStateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a CircleCodesStateManager from the provided context.
 */
public final class CircleCodeInviteModule_ProvideCircleCodeManagerFactory implements Factory<CircleCodesStateManager> {
    private final CircleCodeInviteModule module;

    private final Provider<Context> contextProvider;

    public CircleCodeInviteModule_ProvideCircleCodeManagerFactory(
            CircleCodeInviteModule module,
            Provider<Context> contextProvider) {
        // These asserts guard against null only when assertions are enabled at runtime.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public CircleCodesStateManager get() {
        // A context is fetched from the provider on each call, and a null manager makes
        // checkNotNull throw with the message shown.
        return Preconditions.checkNotNull(
                module.provideCircleCodeManager(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleCodesStateManager> create(
            CircleCodeInviteModule module,
            Provider<Context> contextProvider) {
        return new CircleCodeInviteModule_ProvideCircleCodeManagerFactory(module, contextProvider);
    }
}
