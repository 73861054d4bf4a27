/*
 * Calls JoinConfirmationModule.providePresenter on each get(), which builds a new presenter that
 * has no interactor yet, and throws NullPointerException on a null result. The interactor is
 * linked only later, in provideRouter.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class JoinConfirmationPresenter_Factory
    implements Factory<JoinConfirmationPresenter> {
  private final JoinConfirmationModule module;

  public JoinConfirmationPresenter_Factory(JoinConfirmationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public JoinConfirmationPresenter get() {
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JoinConfirmationPresenter> create(JoinConfirmationModule module) {
    return new JoinConfirmationPresenter_Factory(module);
  }
}
