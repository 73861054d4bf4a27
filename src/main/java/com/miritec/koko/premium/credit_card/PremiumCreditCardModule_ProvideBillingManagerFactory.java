/*
 * Factory whose get calls the module's provideBillingManager each time. It throws a
 * NullPointerException with the shown message if that method returns null.
 */
package com.miritec.koko.premium.credit_card;

import com.miritec.inapppurchase.CreditCardBillingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PremiumCreditCardModule_ProvideBillingManagerFactory implements Factory<CreditCardBillingManager> {
  private final PremiumCreditCardModule module;

  public PremiumCreditCardModule_ProvideBillingManagerFactory(PremiumCreditCardModule module) {
    // This null check runs only when Java assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public CreditCardBillingManager get() {
    return Preconditions.checkNotNull(
        module.provideBillingManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreditCardBillingManager> create(PremiumCreditCardModule module) {
    return new PremiumCreditCardModule_ProvideBillingManagerFactory(module);
  }
}
