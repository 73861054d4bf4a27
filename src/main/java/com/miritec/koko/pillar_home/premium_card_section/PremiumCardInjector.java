/*
 * Holds the injected premium card presenter. The constructor hands the injector to the root
 * subcomponent's injection target to fill that field.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import com.miritec.koko.di.AppComponent;

public class PremiumCardInjector {
    PremiumCardCell presenter;

    public PremiumCardInjector(AppComponent component) {
        component.getRootSubcomponent().getPremiumCardInjectionTarget().injectMembers(this);
    }
}
