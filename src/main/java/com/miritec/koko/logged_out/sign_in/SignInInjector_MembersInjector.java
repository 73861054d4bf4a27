/*
 * Dagger members injector that fills SignInInjector's package-private router and interactor fields
 * from two providers, with one get call on each per injection.
 */
package com.miritec.koko.logged_out.sign_in;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SignInInjector_MembersInjector implements MembersInjector<SignInInjector> {
    private final Provider<SignInRouter> routerProvider;
    private final Provider<SignInInteractor> interactorProvider;

    public SignInInjector_MembersInjector(
            Provider<SignInRouter> routerProvider, Provider<SignInInteractor> interactorProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<SignInInjector> create(
            Provider<SignInRouter> routerProvider, Provider<SignInInteractor> interactorProvider) {
        return new SignInInjector_MembersInjector(routerProvider, interactorProvider);
    }

    @Override
    public void injectMembers(SignInInjector instance) {
        // Injecting into null fails at once with NullPointerException, before any provider is
        // called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The router is fetched before the interactor; when SignInModule builds the interactor,
        // its constructor binds the router it receives through setInteractor.
        instance.router = routerProvider.get();
        instance.interactor = interactorProvider.get();
    }
}
