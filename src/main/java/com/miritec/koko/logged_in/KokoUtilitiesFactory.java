/*
 * Supplies an AppboyUserAttributesUpdater by passing a Context and a com.appboy.e instance to
 * LoggedInModule.provideUtilitiesSettings. Its output type matches the kokoPreferences input of
 * LoggedInDependenciesFactory. Each get() looks up both providers and calls the module again, with
 * no caching.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.koko.utilities.AppboyUserAttributesUpdater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KokoUtilitiesFactory implements Factory<AppboyUserAttributesUpdater> {
    private final LoggedInModule module;
    private final Provider<Context> contextProvider;
    private final Provider<com.appboy.e> appboyProvider;

    public KokoUtilitiesFactory(
            LoggedInModule module,
            Provider<Context> contextProvider,
            Provider<com.appboy.e> appboyProvider) {
        // All three arguments are expected to be non-null; the asserts check this only when
        // assertions are enabled.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert appboyProvider != null;
        this.appboyProvider = appboyProvider;
    }

    @Override
    public AppboyUserAttributesUpdater get() {
        return provideKokoUtilities();
    }

    public AppboyUserAttributesUpdater provideKokoUtilities() {
        // Arguments resolve left to right, so the Context provider is queried before the
        // com.appboy.e provider; a null result from the module throws NullPointerException.
        return Preconditions.checkNotNull(
                module.provideUtilitiesSettings(contextProvider.get(), appboyProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<AppboyUserAttributesUpdater> create(
            LoggedInModule module,
            Provider<Context> contextProvider,
            Provider<com.appboy.e> appboyProvider) {
        return new KokoUtilitiesFactory(module, contextProvider, appboyProvider);
    }
}
