/*
 * Factory whose get returns the interactor stored in the module. getInteractor yields null until
 * the module's router provision has run, so get throws a NullPointerException if it is called
 * first.
 */
package com.miritec.koko.premium.credit_card;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PremiumCreditCardModule_ProvideInteractorFactory
    implements Factory<PremiumCreditCardInteractor> {
  private final PremiumCreditCardModule module;

  public PremiumCreditCardModule_ProvideInteractorFactory(PremiumCreditCardModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PremiumCreditCardInteractor get() {
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PremiumCreditCardInteractor> create(PremiumCreditCardModule module) {
    return new PremiumCreditCardModule_ProvideInteractorFactory(module);
  }
}
