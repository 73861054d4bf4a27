/*
 * Supplies a KokoNetworkApi by handing the KokoPlatform from its provider to
 * LoggedInModule.provideKokoApiStore; KokoApiServiceFactory produces that same KokoPlatform type.
 * Each get() calls the module again and rejects a null result.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.api.KokoPlatform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KokoApiProvidesFactory implements Factory<KokoNetworkApi> {
    private final LoggedInModule module;
    private final Provider<KokoPlatform> kokoApiServiceProvider;

    public KokoApiProvidesFactory(LoggedInModule module, Provider<KokoPlatform> kokoApiServiceProvider) {
        assert module != null;
        this.module = module;
        assert kokoApiServiceProvider != null;
        this.kokoApiServiceProvider = kokoApiServiceProvider;
    }

    @Override
    public KokoNetworkApi get() {
        return provideKokoApi();
    }

    public KokoNetworkApi provideKokoApi() {
        // Preconditions.checkNotNull throws NullPointerException with the given message when the
        // module returns null, so a caller of get() never receives null.
        return Preconditions.checkNotNull(
                module.provideKokoApiStore(kokoApiServiceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<KokoNetworkApi> create(
            LoggedInModule module, Provider<KokoPlatform> kokoApiServiceProvider) {
        return new KokoApiProvidesFactory(module, kokoApiServiceProvider);
    }
}
