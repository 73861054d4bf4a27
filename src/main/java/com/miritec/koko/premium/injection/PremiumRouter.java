/*
 * Routes premium flows from the presenter; its one screen action builds a credit card checkout and
 * renders it into the given presenter.
 */
package com.miritec.koko.premium.injection;

import android.app.Application;

import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.premium.credit_card.CreditCardInjector;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class PremiumRouter extends BaseRouter {
    private final AppComponent application;
    private PremiumPresenter presenter;

    @Override
    public BaseInteractor getInteractor() {
        return getPresenter();
    }

    public PremiumRouter(Application application) {
        // The application must implement AppComponent, or this cast throws ClassCastException.
        this.application = (AppComponent) application;
    }

    public void setPresenter(PremiumPresenter presenter) {
        this.presenter = presenter;
    }

    public PremiumPresenter getPresenter() {
        return this.presenter;
    }

    public void showCreditCardCheckout(LifecyclePresenter circle, CheckoutPremium.CreditCardPurchaseInfo info, PremiumInAppBillingManager.IABListener listener) {
        // A new injector is built on each call, and its interactor receives the purchase info and
        // listener before its view controller is rendered.
        CreditCardInjector injector = new CreditCardInjector(this.application);
        injector.getInteractor().setPurchaseInfo(info);
        injector.getInteractor().setIabListener(listener);
        circle.renderState(injector.getViewController());
    }
}
