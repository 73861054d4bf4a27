/*
 * Supplies Dagger with the Observable<PlaceViewModel> returned by
 * ProfileModule.provideProfileCellObservable, asking the module again on each get() and rejecting
 * a null result.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.kokocore.profile_cell.PlaceViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

/**
 * Delegates to the module; the stream is the one its profile cell subject feeds.
 */
public final class ProfileModule_ProvideProfileCellObservableFactory implements Factory<Observable<PlaceViewModel>> {
    private final ProfileModule module;

    public ProfileModule_ProvideProfileCellObservableFactory(ProfileModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Observable<PlaceViewModel> get() {
        // A null from the module throws NullPointerException here, with the message below, instead
        // of reaching whatever injects this stream.
        return Preconditions.checkNotNull(module.provideProfileCellObservable(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Observable<PlaceViewModel>> create(ProfileModule module) {
        return new ProfileModule_ProvideProfileCellObservableFactory(module);
    }
}
