/*
 * Supplies presenters to Dagger from SignInPasswordModule.providePresenter, which builds a new one
 * on each get.
 */
package com.miritec.koko.logged_out.sign_in.password;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignInPasswordModule_ProvidePresenterFactory
    implements Factory<SignInPasswordPresenter> {
  private final SignInPasswordModule module;

  @Override
public SignInPasswordPresenter get() {
      return providePresenter();
  }

  public SignInPasswordModule_ProvidePresenterFactory(SignInPasswordModule module) {
    // The assert only runs when Java assertions are enabled, so otherwise a null module fails
    // later, on get.
    assert module != null;
    this.module = module;
  }

  public SignInPasswordPresenter providePresenter() {
    // A null from the module becomes a NullPointerException with this message instead of being
    // passed on.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInPasswordPresenter> create(SignInPasswordModule module) {
      return new SignInPasswordModule_ProvidePresenterFactory(module);
  }
}
