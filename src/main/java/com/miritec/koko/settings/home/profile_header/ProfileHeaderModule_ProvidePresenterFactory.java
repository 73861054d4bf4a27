/*
 * Supplies a presenter from the module and throws a NullPointerException if the module returns
 * null.
 */
package com.miritec.koko.settings.home.profile_header;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProfileHeaderModule_ProvidePresenterFactory
        implements Factory<ProfileHeaderPresenter> {
    private final ProfileHeaderModule module;

    public ProfileHeaderModule_ProvidePresenterFactory(ProfileHeaderModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public ProfileHeaderPresenter get() {
        // createPresenter builds a fresh presenter on every call, so each get yields a distinct
        // instance unless the caller caches it.
        return Preconditions.checkNotNull(
                module.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ProfileHeaderPresenter> create(ProfileHeaderModule module) {
        return new ProfileHeaderModule_ProvidePresenterFactory(module);
    }
}
