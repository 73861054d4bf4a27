/*
 * Hands out the interactor the module holds, rejecting null with a NullPointerException. It
 * creates nothing, so it depends on createRouter having run first.
 */
package com.miritec.koko.settings.home.profile_header;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProfileHeaderModule_ProvideInteractorFactory
        implements Factory<ProfileHeaderInteractor> {
    private final ProfileHeaderModule module;

    public ProfileHeaderModule_ProvideInteractorFactory(ProfileHeaderModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public ProfileHeaderInteractor get() {
        return Preconditions.checkNotNull(module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ProfileHeaderInteractor> create(ProfileHeaderModule module) {
        return new ProfileHeaderModule_ProvideInteractorFactory(module);
    }
}
