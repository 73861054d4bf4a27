/*
 * Factory that calls SignInPhoneModule.providePresenter on every get, so each call yields a new
 * presenter instance. A null result is turned into a NullPointerException by checkNotNull.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignInPhoneModule_ProvidePresenterFactory
    implements Factory<SignInPhonePresenter> {
  private final SignInPhoneModule module;

  public SignInPhoneModule_ProvidePresenterFactory(SignInPhoneModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SignInPhonePresenter get() {
    return providePresenter();
  }

  public SignInPhonePresenter providePresenter() {
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInPhonePresenter> create(SignInPhoneModule module) {
    return new SignInPhoneModule_ProvidePresenterFactory(module);
  }
}
