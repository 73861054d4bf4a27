/*
 * Factory that returns the listener stored in SignInPhoneModule and rejects null through
 * Preconditions.checkNotNull. The module only stores a listener in provideRouter, so asking this
 * factory before the router has been provided throws a NullPointerException.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignInPhoneModule_ProvideListenerFactory implements Factory<SignInPhoneListener> {
  private final SignInPhoneModule module;

  public SignInPhoneModule_ProvideListenerFactory(SignInPhoneModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SignInPhoneListener get() {
    return provideListener();
  }

  public SignInPhoneListener provideListener() {
    return Preconditions.checkNotNull(
        module.getListener(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInPhoneListener> create(SignInPhoneModule module) {
    return new SignInPhoneModule_ProvideListenerFactory(module);
  }
}
