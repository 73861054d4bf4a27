/*
 * Supplies the menu-click observable by delegating to EditEmailModule.provideMenuItemObservable
 * and rejecting a null result. get and provideMenuItemObservable return the same value.
 */
package com.miritec.koko.settings.edit_email;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

import android.view.MenuItem;

public final class EditEmailModule_ProvideMenuItemObservableFactory
        implements Factory<Observable<MenuItem>> {
    private final EditEmailModule module;

    public EditEmailModule_ProvideMenuItemObservableFactory(EditEmailModule module) {
        // Only checked when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public Observable<MenuItem> get() {
        return provideMenuItemObservable();
    }

    public Observable<MenuItem> provideMenuItemObservable() {
        // Throws NullPointerException with this message if the module returns null. That cannot
        // happen with the module's lazy creation.
        return Preconditions.checkNotNull(
                module.provideMenuItemObservable(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Observable<MenuItem>> create(EditEmailModule module) {
        return new EditEmailModule_ProvideMenuItemObservableFactory(module);
    }
}
