/*
 * Fills its presenter field during construction by asking the root subcomponent's premium-benefits
 * component to inject members. As a result, getPresenter returns the injected router as soon as
 * the object exists.
 */
package com.miritec.koko.settings.premium_benefits;

import com.miritec.koko.di.AppComponent;

public class PremiumBenefitsInjector {
    PremiumBenefitsRouter presenter;

    public PremiumBenefitsInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getPremiumBenefitsComponent().injectMembers(this);
    }

    public PremiumBenefitsRouter getPresenter() {
        return presenter;
    }
}
