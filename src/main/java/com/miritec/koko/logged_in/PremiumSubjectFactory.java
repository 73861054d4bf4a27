/*
 * Supplies an RxJava PublishSubject of PremiumCheckout values from
 * LoggedInModule.providePremiumActionSubject. A PublishSubject delivers only to its own
 * subscribers, and this factory calls the module on every get. Senders and listeners therefore
 * share events only when they receive the same subject instance.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.premium.PremiumCheckout;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.subjects.PublishSubject;

public final class PremiumSubjectFactory implements Factory<PublishSubject<PremiumCheckout>> {
  private final LoggedInModule module;

  public PremiumSubjectFactory(LoggedInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PublishSubject<PremiumCheckout> get() {
    return Preconditions.checkNotNull(
        module.providePremiumActionSubject(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PublishSubject<PremiumCheckout>> create(LoggedInModule module) {
    return new PremiumSubjectFactory(module);
  }
}
