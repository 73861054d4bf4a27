/*
 * Asks the root subcomponent to fill the presenter field during construction, so getPresenter
 * returns the injected BenefitsController once the constructor returns.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits;

import com.miritec.koko.di.AppComponent;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BenefitsInjector {

    BenefitsController presenter;

    public BenefitsController getPresenter() {
        return presenter;
    }

    public BenefitsInjector(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent()
                .getBenefitsInjectorComponent()
                .inject(this);
    }

}
