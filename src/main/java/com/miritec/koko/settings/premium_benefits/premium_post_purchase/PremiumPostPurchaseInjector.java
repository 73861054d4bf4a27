/*
 * Constructing this object fetches the cached post-purchase subcomponent from the app's root cache
 * and injects the interactor, screen and presenter into itself, which wires the whole screen at
 * once. PremiumPostPurchaseRouter reads the screen back through getScreen.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import javax.inject.Inject;

public class PremiumPostPurchaseInjector {

    @Inject
    PremiumPostPurchaseInteractor interactor;

    @Inject
    PremiumPostPurchaseScreen screen;

    @Inject
    PremiumPostPurchasePresenter presenter;

    public PremiumPostPurchaseScreen getScreen() {
        return screen;
    }

    public PremiumPostPurchaseInjector(AppComponent application){
        PremiumPostPurchaseComponent premiumPostPurchaseComponent = application.getRootSubcomponent().getPremiumPostPurchaseComponent();
        // Injection happens inside the constructor, so getScreen returns the injected screen as
        // soon as construction returns.
        premiumPostPurchaseComponent.inject(this);
    }

    /**
     * Builds a new router wrapped in a ControllerScreen; the injected objects above are not passed
     * to it.
     */
    public ViewState createRouter() {
        PremiumPostPurchaseRouter router = new PremiumPostPurchaseRouter();
        return new ControllerScreen(router);
    }
}
