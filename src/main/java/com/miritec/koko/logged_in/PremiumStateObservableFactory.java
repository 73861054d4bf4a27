/*
 * Supplies the premium state stream by calling the module's no-argument
 * providePremiumStateObservable on each get and rejecting a null result; the factory keeps no
 * state besides the module.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.premium.CirclePremiumState;
import io.reactivex.Flowable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Dagger factory for LoggedInModule.providePremiumStateObservable. */
public final class PremiumStateObservableFactory implements Factory<Flowable<CirclePremiumState>> {
  private final LoggedInModule module;

  public PremiumStateObservableFactory(LoggedInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Flowable<CirclePremiumState> get() {
    // A null from the module becomes a NullPointerException carrying this message instead of being
    // injected.
    return Preconditions.checkNotNull(module.providePremiumStateObservable(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Flowable<CirclePremiumState>> create(LoggedInModule module) {
    return new PremiumStateObservableFactory(module);
  }
}
