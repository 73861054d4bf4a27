/*
 * Declares the single injection call that fills a PremiumBenefitsInjector's fields.
 */
package com.miritec.koko.settings.premium_benefits;

public interface PremiumBenefitsInjectorMembers {
    void injectMembers(PremiumBenefitsInjector injector);
}
