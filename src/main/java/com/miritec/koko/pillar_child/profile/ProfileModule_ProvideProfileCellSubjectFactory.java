/*
 * Supplies Dagger with the PlaceViewModel subject from ProfileModule.provideProfileCellSubject. A
 * provider of this type feeds the presenter factory, and ProfilePresenter passes the subject to
 * the view through setNamePlacePublishSubject.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.kokocore.profile_cell.PlaceViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

/**
 * Delegates to the module, so every get() returns the module's single shared subject.
 */
public final class ProfileModule_ProvideProfileCellSubjectFactory implements Factory<PublishSubject<PlaceViewModel>> {
    private final ProfileModule module;

    public ProfileModule_ProvideProfileCellSubjectFactory(ProfileModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<PlaceViewModel> get() {
        // The module is asked on every get(); a null result throws NullPointerException with the
        // message below.
        return Preconditions.checkNotNull(module.provideProfileCellSubject(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<PlaceViewModel>> create(ProfileModule module) {
        return new ProfileModule_ProvideProfileCellSubjectFactory(module);
    }
}
