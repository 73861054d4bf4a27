/*
 * Produces a KokoV4NetworkApi from the same KokoPlatform input type that KokoApiProvidesFactory
 * uses, via LoggedInModule.provideKokoNetworkApi. The two factories differ only in the module
 * method they call and the API type they return. Each get() runs the module method again.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.koko.api.KokoPlatform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KokoV4NetworkApiFactory implements Factory<KokoV4NetworkApi> {
    private final LoggedInModule module;
    private final Provider<KokoPlatform> kokoApiServiceProvider;

    public KokoV4NetworkApiFactory(LoggedInModule module, Provider<KokoPlatform> kokoApiServiceProvider) {
        assert module != null;
        this.module = module;
        assert kokoApiServiceProvider != null;
        this.kokoApiServiceProvider = kokoApiServiceProvider;
    }

    @Override
    public KokoV4NetworkApi get() {
        return provideKokoV4NetworkApi();
    }

    public KokoV4NetworkApi provideKokoV4NetworkApi() {
        // Throws NullPointerException with the message below if provideKokoNetworkApi returns
        // null.
        return Preconditions.checkNotNull(
                module.provideKokoNetworkApi(kokoApiServiceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<KokoV4NetworkApi> create(
            LoggedInModule module, Provider<KokoPlatform> kokoApiServiceProvider) {
        return new KokoV4NetworkApiFactory(module, kokoApiServiceProvider);
    }
}
