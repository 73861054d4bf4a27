/*
 * Supplies the interactor to Dagger by reading the one SignInPasswordModule stored while providing
 * the router.
 */
package com.miritec.koko.logged_out.sign_in.password;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignInPasswordModule_ProvideInteractorFactory
    implements Factory<SignInPasswordInteractor> {
  private final SignInPasswordModule module;

  @Override
public SignInPasswordInteractor get() {
      return provideInteractor();
  }

  public SignInPasswordModule_ProvideInteractorFactory(SignInPasswordModule module) {
    assert module != null;
    this.module = module;
  }

  public SignInPasswordInteractor provideInteractor() {
    // checkNotNull throws NullPointerException if get runs before the module's provideRouter has
    // created the interactor.
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInPasswordInteractor> create(SignInPasswordModule module) {
      return new SignInPasswordModule_ProvideInteractorFactory(module);
  }
}
