/*
 * Fills a SignUpEmailBuilder's package-visible fields from three providers, built either directly
 * or through create.
 */
package com.miritec.koko.logged_out.sign_up.email;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpEmailMembersInjector implements MembersInjector<SignUpEmailBuilder> {
    private final Provider<SignUpEmailRouter> routerProvider;

    private final Provider<SignUpEmailPresenter> presenterProvider;

    private final Provider<SignUpEmailInteractor> interactorProvider;

    public SignUpEmailMembersInjector(
            Provider<SignUpEmailRouter> routerProvider,
            Provider<SignUpEmailPresenter> presenterProvider,
            Provider<SignUpEmailInteractor> interactorProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider fails
        // later, inside injectMembers.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<SignUpEmailBuilder> create(
            Provider<SignUpEmailRouter> routerProvider,
            Provider<SignUpEmailPresenter> presenterProvider,
            Provider<SignUpEmailInteractor> interactorProvider) {
        return new SignUpEmailMembersInjector(routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(SignUpEmailBuilder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Order matters if the interactor provider is SignUpEmailModule_ProvideInteractorFactory.
        // Getting the router runs the module's provideRouter, which builds and stores the
        // interactor, and that factory returns the stored object. Fetching the interactor first
        // would find none and throw.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
    }
}
