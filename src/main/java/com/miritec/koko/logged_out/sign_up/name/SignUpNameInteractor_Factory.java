/*
 * Supplies the interactor by reading the instance that SignUpNameModule stored while building the
 * router. The not-null check makes get throw if it runs before the router was provided.
 */
package com.miritec.koko.logged_out.sign_up.name;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpNameInteractor_Factory implements Factory<SignUpNameInteractor> {
  private final SignUpNameModule module;

  @Override
  public SignUpNameInteractor get() {  
    return Preconditions.checkNotNull(
        module.getInteractor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public SignUpNameInteractor_Factory(SignUpNameModule module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<SignUpNameInteractor> create(SignUpNameModule module) {  
    return new SignUpNameInteractor_Factory(module);
  }
}
