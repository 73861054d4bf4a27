/*
 * Dagger factory that asks SendCodeModule for a presenter; because providePresenter uses new, each
 * get() call returns a separate instance.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SendCodePresenterFactory implements Factory<SendCodePresenter> {
  private final SendCodeModule module;

  public SendCodePresenterFactory(SendCodeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SendCodePresenter get() {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SendCodePresenter> create(SendCodeModule module) {
    return new SendCodePresenterFactory(module);
  }
}
