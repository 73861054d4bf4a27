/*
 * Builds the KokoPlatform from an Android Context through LoggedInModule.provideKokoApiConfig; its
 * type matches the KokoPlatform input of both KokoApiProvidesFactory and KokoV4NetworkApiFactory.
 * Nothing is cached here, so each get() builds anew.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.koko.api.KokoPlatform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KokoApiServiceFactory implements Factory<KokoPlatform> {
    private final LoggedInModule module;
    private final Provider<Context> contextProvider;

    public KokoApiServiceFactory(LoggedInModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public KokoPlatform get() {
        return provideKokoApiService();
    }

    public KokoPlatform provideKokoApiService() {
        // A null from the module fails here with NullPointerException instead of reaching the
        // object being injected.
        return Preconditions.checkNotNull(
                module.provideKokoApiConfig(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<KokoPlatform> create(LoggedInModule module, Provider<Context> contextProvider) {
        return new KokoApiServiceFactory(module, contextProvider);
    }
}
