/*
 * Hands the presenter that TripDetailModule.createView stored over to dependency injection; it
 * builds nothing itself.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TripDetailPresenter_Factory implements Factory<TripDetailPresenter> {
    private final TripDetailModule module;

    public TripDetailPresenter_Factory(TripDetailModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public TripDetailPresenter get() {
        // Throws if createView has not run yet, because getPresenter then returns null; otherwise
        // it returns the presenter from the latest createView call.
        return Preconditions.checkNotNull(
                module.getPresenter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TripDetailPresenter> create(TripDetailModule module) {
        return new TripDetailPresenter_Factory(module);
    }
}
