/*
 * Injection entry point that fills a BenefitsListInjector's fields.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

public interface BenefitsListComponent {
    void inject(BenefitsListInjector injector);
}
