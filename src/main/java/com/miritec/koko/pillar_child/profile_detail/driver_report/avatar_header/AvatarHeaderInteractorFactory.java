/*
 * Dagger-style factory that returns whatever interactor AvatarHeaderModule currently holds instead
 * of building one. The module sets that interactor only inside provideRouter, so the router must
 * be provided first. Otherwise checkNotNull throws a NullPointerException.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AvatarHeaderInteractorFactory implements Factory<AvatarHeaderInteractor> {
    private final AvatarHeaderModule module;

    public AvatarHeaderInteractorFactory(AvatarHeaderModule module) {

        assert module != null;
        this.module = module;
    }

    @Override
    public AvatarHeaderInteractor get() {
        return provideInteractor();
    }

    /**
     * Returns the same interactor on each call until another provideRouter call replaces it in the
     * module.
     */
    public AvatarHeaderInteractor provideInteractor() {
        return Preconditions.checkNotNull(
                module.getInteractor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }


    public static Factory<AvatarHeaderInteractor> create(AvatarHeaderModule module) {
        return new AvatarHeaderInteractorFactory(module);
    }
}
