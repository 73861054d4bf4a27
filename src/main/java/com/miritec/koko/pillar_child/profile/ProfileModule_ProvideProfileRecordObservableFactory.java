/*
 * Supplies the profile record Observable by calling provideProfileRecordObservable on the module
 * given at construction, and rejects a null result.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.android.map.profile_v2.ProfileRecord;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

public final class ProfileModule_ProvideProfileRecordObservableFactory
        implements Factory<Observable<ProfileRecord>> {
    private final ProfileModule module;

    public ProfileModule_ProvideProfileRecordObservableFactory(ProfileModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Observable<ProfileRecord> get() {
        // A null from the module throws a NullPointerException with this message instead of being
        // returned.
        return Preconditions.checkNotNull(
                module.provideProfileRecordObservable(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Observable<ProfileRecord>>
    create(ProfileModule module) {
        return new ProfileModule_ProvideProfileRecordObservableFactory(module);
    }
}
