/*
 * Builds a presenter from the module each time get() is called, feeding it the menu-click subject
 * taken from its provider.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class CircleCodeInviteModule_ProvidePresenterFactory implements Factory<InvitePresenter> {
    private final CircleCodeInviteModule module;

    /**
     * Source of the subject the presenter is built around; nothing in this class ties it to the
     * module's own subject.
     */
    private final Provider<PublishSubject<MenuItem>> menuItemSubjectProvider;

    public CircleCodeInviteModule_ProvidePresenterFactory(
            CircleCodeInviteModule module,
            Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
        assert module != null;
        this.module = module;
        assert menuItemSubjectProvider != null;
        this.menuItemSubjectProvider = menuItemSubjectProvider;
    }

    @Override
    public InvitePresenter get() {
        // Each call builds a new presenter, and a null result from the module throws with the
        // message below.
        return Preconditions.checkNotNull(
                module.providePresenter(menuItemSubjectProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<InvitePresenter> create(
            CircleCodeInviteModule module,
            Provider<PublishSubject<MenuItem>> menuItemSubjectProvider) {
        return new CircleCodeInviteModule_ProvidePresenterFactory(module, menuItemSubjectProvider);
    }
}
