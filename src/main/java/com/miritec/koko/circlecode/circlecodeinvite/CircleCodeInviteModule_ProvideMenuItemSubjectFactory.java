/*
 * Supplies the module's menu-click subject with its emitting side exposed; it is the same object
 * the observable factory hands out.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

public final class CircleCodeInviteModule_ProvideMenuItemSubjectFactory implements Factory<PublishSubject<MenuItem>> {
    private final CircleCodeInviteModule module;

    public CircleCodeInviteModule_ProvideMenuItemSubjectFactory(CircleCodeInviteModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<MenuItem> get() {
        // No new subject is made per call; every caller shares the module's single instance.
        return Preconditions.checkNotNull(module.getMenuItemSubject(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<MenuItem>> create(CircleCodeInviteModule module) {
        return new CircleCodeInviteModule_ProvideMenuItemSubjectFactory(module);
    }
}
