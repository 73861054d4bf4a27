/*
 * Supplies the profile history stream by calling ProfileModule.provideHistoryObservable on every
 * get; the factory keeps only the module and adds no caching of its own.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.android.history.IntHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

/**
 * Delegates to the module; the stream is the one its history subject feeds.
 */
public final class ProfileModule_ProvideHistoryObservableFactory implements Factory<Observable<IntHolder>> {
    private final ProfileModule module;

    public ProfileModule_ProvideHistoryObservableFactory(ProfileModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Observable<IntHolder> get() {
        // A null from the module becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideHistoryObservable(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Observable<IntHolder>> create(ProfileModule module) {
        return new ProfileModule_ProvideHistoryObservableFactory(module);
    }
}
