/*
 * Supplies Dagger with the ProfileRecord subject from ProfileModule.provideProfileRecordSubject. A
 * provider of this type feeds the presenter factory, and ProfilePresenter passes the subject to
 * the view through setProfileCardSelectionSubject.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.android.map.profile_v2.ProfileRecord;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

/**
 * Delegates to the module, so every get() returns the module's single shared subject.
 */
public final class ProfileModule_ProvideProfileRecordSubjectFactory implements Factory<PublishSubject<ProfileRecord>> {
    private final ProfileModule module;

    public ProfileModule_ProvideProfileRecordSubjectFactory(ProfileModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<ProfileRecord> get() {
        // The module is asked on every get(); a null result throws NullPointerException with the
        // message below.
        return Preconditions.checkNotNull(module.provideProfileRecordSubject(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<ProfileRecord>> create(ProfileModule module) {
        return new ProfileModule_ProvideProfileRecordSubjectFactory(module);
    }
}
