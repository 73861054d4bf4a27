/*
 * Returns the module's single PublishSubject of menu items, typed so that callers can emit into
 * it. The module's provideViewPresenter takes a subject of this type. A view presenter built with
 * this subject shares it with the interactor's menu-item observable, which is how toolbar clicks
 * travel from the view to the interactor.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

public final class ManualAddContactModule_ProvideMenuItemSubjectFactory implements Factory<PublishSubject<MenuItem>> {
    private final ManualAddContactModule module;

    public ManualAddContactModule_ProvideMenuItemSubjectFactory(ManualAddContactModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<MenuItem> get() {
        return Preconditions.checkNotNull(this.module.getMenuItemSubject(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<MenuItem>> create(ManualAddContactModule module) {
        return new ManualAddContactModule_ProvideMenuItemSubjectFactory(module);
    }
}
