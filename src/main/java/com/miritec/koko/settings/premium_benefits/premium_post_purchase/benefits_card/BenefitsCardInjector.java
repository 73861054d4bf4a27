/*
 * Obtains a BenefitsCardRouter by injecting itself through the app's root subcomponent at
 * construction, then hands that router out through getRouter.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import com.miritec.koko.di.AppComponent;

public class BenefitsCardInjector {

    BenefitsCardRouter router;

    public BenefitsCardInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent()
                .getBenefitsCardComponent()
                .injectMembers(this);
    }

    public BenefitsCardRouter getRouter() {
        return router;
    }
}
