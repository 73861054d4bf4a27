/*
 * Fills a PhoneVerificationHolder's router and interactor fields from two providers, asking each
 * provider for a value on every injection.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhoneVerificationHolder_MembersInjector implements MembersInjector<PhoneVerificationHolder> {
    private final Provider<PhoneVerificationRouter> routerProvider;
    private final Provider<PhoneVerificationInteractor> interactorProvider;

    /**
     * The assert checks run only when assertions are enabled; otherwise a null provider is stored
     * and fails with NullPointerException at the first injection.
     */
    public PhoneVerificationHolder_MembersInjector(Provider<PhoneVerificationRouter> routerProvider, Provider<PhoneVerificationInteractor> interactorProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<PhoneVerificationHolder> create(Provider<PhoneVerificationRouter> routerProvider, Provider<PhoneVerificationInteractor> interactorProvider) {
        return new PhoneVerificationHolder_MembersInjector(routerProvider, interactorProvider);
    }

    @Override
    public void injectMembers(PhoneVerificationHolder instance) {
        // A null holder raises NullPointerException with this message before any provider is asked
        // for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The router is requested before the interactor, so any work the router provider does
            // runs first.
            instance.router = this.routerProvider.get();
            instance.interactor = this.interactorProvider.get();
        }
    }
}
