/*
 * Fills an EnterCodeHolder's router, presenter and interactor fields from three providers.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnterCodeHolder_MembersInjector implements MembersInjector<EnterCodeHolder> {
    private final Provider<EnterCodeRouter> routerProvider;
    private final Provider<EnterCodePresenter> presenterProvider;
    private final Provider<EnterCodeInteractor> interactorProvider;

    /**
     * The asserts run only with assertions enabled.
     */
    public EnterCodeHolder_MembersInjector(Provider<EnterCodeRouter> routerProvider, Provider<EnterCodePresenter> presenterProvider, Provider<EnterCodeInteractor> interactorProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<EnterCodeHolder> create(Provider<EnterCodeRouter> routerProvider, Provider<EnterCodePresenter> presenterProvider, Provider<EnterCodeInteractor> interactorProvider) {
        return new EnterCodeHolder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(EnterCodeHolder instance) {
        // A null holder raises NullPointerException with this message before any provider is asked
        // for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The router comes first. EnterCodeModule creates the interactor only inside
            // provideRouter, and its getInteractor returns null until then, so the router has to
            // be supplied before the interactor.
            instance.router = this.routerProvider.get();
            instance.presenter = this.presenterProvider.get();
            instance.interactor = this.interactorProvider.get();
        }
    }
}
