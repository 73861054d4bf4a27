/*
 * Returns the interactor already stored on JoinConfirmationModule by calling getInteractor, and
 * creates nothing itself. If provideRouter has not yet run on that module, the value is null and
 * get() throws NullPointerException.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class JoinConfirmationInteractor_Factory
    implements Factory<JoinConfirmationInteractor> {
  private final JoinConfirmationModule module;

  public JoinConfirmationInteractor_Factory(JoinConfirmationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public JoinConfirmationInteractor get() {
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JoinConfirmationInteractor> create(JoinConfirmationModule module) {
    return new JoinConfirmationInteractor_Factory(module);
  }
}
