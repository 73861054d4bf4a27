/*
 * Declares the single entry point that fills a BenefitsInjector's fields.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits;

public interface BenefitsInjectorComponent {

    void inject(BenefitsInjector injector);
}
