/*
 * Supplies the module's menu-click subject typed as an Observable, so consumers can subscribe but
 * not emit.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

public final class CircleCodeInviteModule_ProvideMenuItemObservableFactory implements Factory<Observable<MenuItem>> {
    private final CircleCodeInviteModule module;

    public CircleCodeInviteModule_ProvideMenuItemObservableFactory(CircleCodeInviteModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public Observable<MenuItem> get() {
        // Returns the same instance on every call, because the module keeps a single subject; a
        // null would throw here.
        return Preconditions.checkNotNull(module.getMenuItemObservable(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Observable<MenuItem>> create(CircleCodeInviteModule module) {
        return new CircleCodeInviteModule_ProvideMenuItemObservableFactory(module);
    }
}
