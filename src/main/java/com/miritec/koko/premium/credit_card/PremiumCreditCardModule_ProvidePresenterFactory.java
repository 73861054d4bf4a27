/*
 * Factory that builds a presenter on each get. It first fetches a billing manager from its
 * provider, then passes it to the module's providePresenter and rejects a null result with a
 * NullPointerException.
 */
package com.miritec.koko.premium.credit_card;

import com.miritec.inapppurchase.CreditCardBillingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PremiumCreditCardModule_ProvidePresenterFactory
    implements Factory<CreditCardPresenter> {
  private final PremiumCreditCardModule module;

  private final Provider<CreditCardBillingManager> billingManagerProvider;

  public PremiumCreditCardModule_ProvidePresenterFactory(
      PremiumCreditCardModule module, Provider<CreditCardBillingManager> billingManagerProvider) {
    // These null checks apply only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert billingManagerProvider != null;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public CreditCardPresenter get() {
    // The billing manager is fetched on every get, before the module method runs.
    return Preconditions.checkNotNull(
        module.providePresenter(billingManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreditCardPresenter> create(
      PremiumCreditCardModule module, Provider<CreditCardBillingManager> billingManagerProvider) {
    return new PremiumCreditCardModule_ProvidePresenterFactory(module, billingManagerProvider);
  }
}
