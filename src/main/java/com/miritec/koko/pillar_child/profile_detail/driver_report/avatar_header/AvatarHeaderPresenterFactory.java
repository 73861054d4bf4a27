/*
 * Dagger-style factory that asks AvatarHeaderModule for a presenter on each get. The module
 * constructs a new presenter every time, so separate gets yield separate instances unless a
 * scoping wrapper caches them. A null from the module fails with a NullPointerException.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AvatarHeaderPresenterFactory implements Factory<AvatarHeaderPresenter> {
    private final AvatarHeaderModule module;

    public AvatarHeaderPresenterFactory(AvatarHeaderModule module) {

        assert module != null;
        this.module = module;
    }

    @Override
    public AvatarHeaderPresenter get() {
        return providePresenter();
    }

    public AvatarHeaderPresenter providePresenter() {
        return Preconditions
                .checkNotNull(module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AvatarHeaderPresenter> create(AvatarHeaderModule module) {
        return new AvatarHeaderPresenterFactory(module);
    }
}
