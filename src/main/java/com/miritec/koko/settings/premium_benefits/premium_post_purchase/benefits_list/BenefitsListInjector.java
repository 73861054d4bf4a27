/*
 * Obtains a BenefitsListRouter by asking the app component's root subcomponent to inject this
 * object, then hands it out through getRouter.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import com.miritec.koko.di.AppComponent;

public class BenefitsListInjector {
    BenefitsListRouter router;

    public BenefitsListInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getBenefitsListComponent().inject(this);
    }

    public BenefitsListRouter getRouter() {
        return this.router;
    }
}
