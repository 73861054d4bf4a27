/*
 * Declares the injection entry that fills a BenefitsCardInjector's fields.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

public interface BenefitsCardComponent {

    void injectMembers(BenefitsCardInjector injector);

}
