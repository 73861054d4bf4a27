/*
 * Injection factory that hands out the interactor held by the module.
 */
package com.miritec.koko.logged_out.sign_in.email;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignInEmailInteractorFactory implements Factory<SignInEmailInteractor> {
  private final SignInEmailModule module;

  public SignInEmailInteractorFactory(SignInEmailModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SignInEmailInteractor get() {
    // The module only holds an interactor after provideRouter has run; before that, this throws a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInEmailInteractor> create(SignInEmailModule module) {
    return new SignInEmailInteractorFactory(module);
  }
}
