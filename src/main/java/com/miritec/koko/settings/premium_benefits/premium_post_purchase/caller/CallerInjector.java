/*
 * Asks the root subcomponent to fill the presenter field during construction, so getPresenter
 * returns the injected CallerScreenController afterwards.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller;

import com.miritec.koko.di.AppComponent;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CallerInjector {
    CallerScreenController presenter;

    public CallerInjector(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent()
                .getCallerInjectorComponent()
                .inject(this);

    }

    public CallerScreenController getPresenter() {
        return presenter;
    }

}
