/*
 * Supplies a presenter by calling the module each time get runs, so every call gives a new
 * instance. A null return is turned into an exception with a fixed message.
 */
package com.miritec.koko.logged_out.sign_up.name;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignUpNamePresenter_Factory implements Factory<SignUpNamePresenter> {
  private final SignUpNameModule module;

  @Override
  public SignUpNamePresenter get() {  
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public SignUpNamePresenter_Factory(SignUpNameModule module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<SignUpNamePresenter> create(SignUpNameModule module) {  
    return new SignUpNamePresenter_Factory(module);
  }
}
