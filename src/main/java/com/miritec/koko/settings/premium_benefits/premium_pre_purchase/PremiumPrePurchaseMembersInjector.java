/*
 * Declares one method that writes dependencies into a PremiumPrePurchaseBuilder.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

public interface PremiumPrePurchaseMembersInjector {
    void inject(PremiumPrePurchaseBuilder builder);
}
