/*
 * Fills an EditEmailInjector's package-private router and presenter fields from two providers
 * supplied at creation.
 */
package com.miritec.koko.settings.edit_email;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class EditEmailInjector_MembersInjector
        implements MembersInjector<EditEmailInjector> {
    private final Provider<EditEmailRouter> routerProvider;

    private final Provider<EditEmailPresenter> presenterProvider;

    public EditEmailInjector_MembersInjector(
            Provider<EditEmailRouter> routerProvider,
            Provider<EditEmailPresenter> presenterProvider) {
        // These checks run only with assertions enabled; otherwise a null provider is stored and
        // fails with a NullPointerException when injectMembers calls it.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<EditEmailInjector> create(
            Provider<EditEmailRouter> routerProvider,
            Provider<EditEmailPresenter> presenterProvider) {
        return new EditEmailInjector_MembersInjector(routerProvider, presenterProvider);
    }

    @Override
    public void injectMembers(EditEmailInjector instance) {
        // A null target is rejected up front rather than failing partway through the field writes.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injectMembers call asks both providers again, so whether the instance gets new or
        // shared objects depends on how the providers cache.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
    }
}
