/*
 * Fills a builder's router, presenter and interactor fields from three providers, calling get()
 * once per field on each injection.
 */
package com.miritec.koko.logged_out.sign_up.password;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpPasswordBuilder_MembersInjector implements MembersInjector<SignUpPasswordBuilder> {
    private final Provider<SignUpPasswordRouter> routerProvider;
    private final Provider<SignUpPasswordPresenter> presenterProvider;
    private final Provider<SignUpPasswordInteractor> interactorProvider;

    public SignUpPasswordBuilder_MembersInjector(
            Provider<SignUpPasswordRouter> routerProvider,
            Provider<SignUpPasswordPresenter> presenterProvider,
            Provider<SignUpPasswordInteractor> interactorProvider) {
        // These checks run only when JVM assertions are enabled; otherwise a null provider shows
        // up later as a NullPointerException in injectMembers.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<SignUpPasswordBuilder> create(
        Provider<SignUpPasswordRouter> routerProvider,
        Provider<SignUpPasswordPresenter> presenterProvider,
        Provider<SignUpPasswordInteractor> interactorProvider) {
        return new SignUpPasswordBuilder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(SignUpPasswordBuilder instance) {
        // A null target is rejected before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The router is fetched before the interactor. If the interactor provider is the module's
        // ProvideInteractorFactory, it reads what createRouter stored, so this order keeps it from
        // returning null.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
    }
}
