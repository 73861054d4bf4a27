/*
 * Hands out the module's shared menu-item subject typed as a plain Observable. Every call returns
 * the same instance, so subscribers see whatever is pushed through the subject. The null check
 * cannot trip, because the module's field is set at construction and never reassigned.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

public final class ManualAddContactModule_ProvideMenuItemObservableFactory implements Factory<Observable<MenuItem>> {
    private final ManualAddContactModule module;

    public ManualAddContactModule_ProvideMenuItemObservableFactory(ManualAddContactModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Observable<MenuItem> get() {
        return Preconditions.checkNotNull(this.module.getMenuItemObservable(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Observable<MenuItem>> create(ManualAddContactModule module) {
        return new ManualAddContactModule_ProvideMenuItemObservableFactory(module);
    }
}
