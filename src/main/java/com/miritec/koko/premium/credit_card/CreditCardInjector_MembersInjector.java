/*
 * Fills the router, presenter and interactor fields of a CreditCardInjector from three providers
 * it keeps from construction. create and the constructor only store the providers, and no value is
 * fetched until injectMembers runs. Each injection calls every provider once, in a fixed order.
 */
package com.miritec.koko.premium.credit_card;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreditCardInjector_MembersInjector implements MembersInjector<CreditCardInjector> {
    private final Provider<CreditCardRouter> navigatorProvider;
    private final Provider<CreditCardPresenter> presenterProvider;
    private final Provider<PremiumCreditCardInteractor> interactorProvider;

    public CreditCardInjector_MembersInjector(Provider<CreditCardRouter> navigatorProvider, Provider<CreditCardPresenter> presenterProvider,
                                              Provider<PremiumCreditCardInteractor> interactorProvider) {
        // These asserts check for null only when Java assertions are enabled; otherwise a null
        // provider surfaces later, inside injectMembers.
        assert navigatorProvider != null;
        this.navigatorProvider = navigatorProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<CreditCardInjector> create(Provider<CreditCardRouter> navigatorProvider, Provider<CreditCardPresenter> presenterProvider,
                                                             Provider<PremiumCreditCardInteractor> interactorProvider) {
        return new CreditCardInjector_MembersInjector(navigatorProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(CreditCardInjector instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The router is fetched before the interactor. The module builds and stores the
            // interactor while providing the router, and the interactor provision returns that
            // stored instance, throwing if it is still null.
            instance.router = navigatorProvider.get();
            instance.presenter = presenterProvider.get();
            instance.interactor = interactorProvider.get();
        }
    }
}
