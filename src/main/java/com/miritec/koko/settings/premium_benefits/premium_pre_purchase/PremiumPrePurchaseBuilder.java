/*
 * Supplies the pre-purchase screen's router and presenters by having the component inject them
 * into the builder during construction, and wraps a fresh controller as a ViewState screen.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class PremiumPrePurchaseBuilder {
    //region INJECTED FIELDS
    PrePurchaseRouter router;

    PrePurchasePresenter mvpPresenter;

    PremiumPrePurchasePresenter presenter;
    //endregion

    //region GETTERS
    public PrePurchasePresenter getMvpPresenter() {
        return mvpPresenter;
    }

    public PremiumPrePurchasePresenter getPresenter(){
        return presenter;
    }
    //endregion

    //region CONSTRUCTION METHODS
    public PremiumPrePurchaseBuilder(AppComponent parentScope) {
        parentScope.getRootSubcomponent().getPremiumPrePurchaseComponent().inject(this);
    }

    public ViewState createScreen() {
        // The controller does not receive this builder's objects; it creates its own builder in
        // initialize.
        PremiumPrePurchaseController controller = new PremiumPrePurchaseController();
        return new ControllerScreen(controller);
    }
    //endregion
}
