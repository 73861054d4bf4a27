/*
 * Dagger factory that returns the interactor held by SendCodeModule instead of building a new one.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SendCodeInteractorFactory implements Factory<SendCodeInteractor> {
  private final SendCodeModule module;

  public SendCodeInteractorFactory(SendCodeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SendCodeInteractor get() {
    // The module creates the interactor only inside provideRouter, so a get() before the router
    // has been provided finds null and checkNotNull throws.
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SendCodeInteractor> create(SendCodeModule module) {
    return new SendCodeInteractorFactory(module);
  }
}
