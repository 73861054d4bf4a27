/*
 * Asks the app component for the credit card subcomponent and has it fill this object's three
 * injected fields. It then hands out the presenter, the interactor and a screen wrapping a new
 * PremiumCreditCardFragment.
 */
package com.miritec.koko.premium.credit_card;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import javax.inject.Inject;

public class CreditCardInjector {
    @Inject
    CreditCardRouter router;

    @Inject
    CreditCardPresenter presenter;

    @Inject
    PremiumCreditCardInteractor interactor;

    public CreditCardInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getCreditCardComponent().inject(this);
    }

    public CreditCardPresenter getPresenter() {
        return presenter;
    }

    public PremiumCreditCardInteractor getInteractor() {
        return interactor;
    }

    public ViewState getViewController() {
        // Each call builds a new fragment and a new screen, and nothing is cached.
        return new ControllerScreen(new PremiumCreditCardFragment());
    }

}
