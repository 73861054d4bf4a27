/*
 * Gets its premium router at construction by injecting itself through the app component's root and
 * premium components.
 */
package com.miritec.koko.premium.injection;

import com.miritec.koko.di.AppComponent;

public class PremiumRouterHost {
    PremiumRouter router;

    public PremiumRouterHost(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getPremiumComponent().injectRouter(this);
    }

    public PremiumRouter getRouter() {
        return this.router;
    }
}
