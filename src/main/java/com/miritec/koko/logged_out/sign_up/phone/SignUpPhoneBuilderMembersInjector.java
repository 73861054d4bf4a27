/*
 * Fills the three injected fields of a SignUpPhoneBuilder from providers kept since construction;
 * create is a static shorthand for the constructor.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpPhoneBuilderMembersInjector implements MembersInjector<SignUpPhoneBuilder> {
    private final Provider<SignUpPhoneRouter> routerProvider;
    private final Provider<SignUpPhonePresenter> presenterProvider;
    private final Provider<SignUpPhoneInteractor> interactorProvider;

    public SignUpPhoneBuilderMembersInjector(Provider<SignUpPhoneRouter> routerProvider, Provider<SignUpPhonePresenter> presenterProvider, Provider<SignUpPhoneInteractor> interactorProvider) {
        // These asserts run only when assertions are enabled, so otherwise a null provider fails
        // later, in injectMembers.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<SignUpPhoneBuilder> create(Provider<SignUpPhoneRouter> routerProvider, Provider<SignUpPhonePresenter> presenterProvider, Provider<SignUpPhoneInteractor> interactorProvider) {
        return new SignUpPhoneBuilderMembersInjector(routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(SignUpPhoneBuilder instance) {
        // A null target fails at once with a clear message, before any provider is asked for a
        // value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // When these providers are the module's factories, fetching the router first matters:
            // provideRouter is what sets the interactor that provideInteractor later returns.
            instance.router = routerProvider.get();
            instance.presenter = presenterProvider.get();
            instance.interactor = interactorProvider.get();
        }
    }
}
