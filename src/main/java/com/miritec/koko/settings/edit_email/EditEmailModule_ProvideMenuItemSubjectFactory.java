/*
 * Supplies the menu-click PublishSubject by delegating to EditEmailModule.provideMenuItemSubject
 * and rejecting a null result. It hands out the same instance the observable factory returns,
 * since the module keeps one subject.
 */
package com.miritec.koko.settings.edit_email;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

public final class EditEmailModule_ProvideMenuItemSubjectFactory
        implements Factory<PublishSubject<MenuItem>> {
    private final EditEmailModule module;

    public EditEmailModule_ProvideMenuItemSubjectFactory(EditEmailModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<MenuItem> get() {
        return provideMenuItemSubject();
    }

    public PublishSubject<MenuItem> provideMenuItemSubject() {
        // Throws NullPointerException with this message if the module returns null; the module's
        // lazy creation never does.
        return Preconditions.checkNotNull(
                module.provideMenuItemSubject(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<MenuItem>> create(EditEmailModule module) {
        return new EditEmailModule_ProvideMenuItemSubjectFactory(module);
    }
}
