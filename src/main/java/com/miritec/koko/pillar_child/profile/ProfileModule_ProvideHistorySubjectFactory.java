/*
 * Supplies the history PublishSubject through ProfileModule.provideHistorySubject on every get,
 * holding no state apart from the module.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.android.history.IntHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

/**
 * Delegates to the module, so every get() returns the module's single shared subject.
 */
public final class ProfileModule_ProvideHistorySubjectFactory implements Factory<PublishSubject<IntHolder>> {
    private final ProfileModule module;

    public ProfileModule_ProvideHistorySubjectFactory(ProfileModule module) {
        // The module must be non-null; the assert checks this only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<IntHolder> get() {
        // Null from the module is rejected with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideHistorySubject(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<IntHolder>> create(ProfileModule module) {
        return new ProfileModule_ProvideHistorySubjectFactory(module);
    }
}
