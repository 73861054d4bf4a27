package com.miritec.koko.pillar_child.profile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the interactor the module built with its latest router, so ask for the router first.
 */
public final class ProfileModule_ProvideInteractorFactory implements Factory<PillarChildProfilePresenter> {
    private final ProfileModule module;

    public ProfileModule_ProvideInteractorFactory(ProfileModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PillarChildProfilePresenter get() {
        return Preconditions.checkNotNull(module.getInteractor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PillarChildProfilePresenter> create(ProfileModule module) {
        return new ProfileModule_ProvideInteractorFactory(module);
    }
}
