/*
 * Supplies the premium state BehaviorProcessor by asking the module on every get; whether callers
 * share one processor depends on what providePremiumStateProcessor returns.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.premium.CirclePremiumState;
import io.reactivex.processors.BehaviorProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for LoggedInModule.providePremiumStateProcessor. */
public final class PremiumStateProcessorFactory implements Factory<BehaviorProcessor<CirclePremiumState>> {
  private final LoggedInModule module;

  public PremiumStateProcessorFactory(LoggedInModule module) {
    // The module must be non-null; the assert checks this only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public BehaviorProcessor<CirclePremiumState> get() {
    // Null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(module.providePremiumStateProcessor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BehaviorProcessor<CirclePremiumState>> create(LoggedInModule module) {
    return new PremiumStateProcessorFactory(module);
  }
}
