/*
 * Injection factory that asks the module for a presenter on each get.
 */
package com.miritec.koko.logged_out.sign_in.email;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignInEmailPresenterFactory implements Factory<SignInEmailPresenter> {
  private final SignInEmailModule module;

  public SignInEmailPresenterFactory(SignInEmailModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SignInEmailPresenter get() {
    // providePresenter builds a new presenter on every call, so two gets yield two distinct
    // presenters.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInEmailPresenter> create(SignInEmailModule module) {
    return new SignInEmailPresenterFactory(module);
  }
}
