/*
 * Dagger factory that asks the module for a presenter on each call and rejects a null result.
 */
package com.miritec.koko.settings.delete_account;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeleteAccountModule_ProvidePresenterFactory implements Factory {
  private final DeleteAccountModule module;

  @Override
  public Object get() {
		// Delegates to providePresenter, so every call returns whatever the module builds, here a
		// new presenter each time.
		return this.providePresenter();
	}

  public DeleteAccountModule_ProvidePresenterFactory(DeleteAccountModule module) {
    assert module != null;
    this.module = module;
  }

  public DeleteAccountPresenter providePresenter() {
    // A null from the module throws a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.providePresenter(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeleteAccountPresenter> create(DeleteAccountModule module) {
    return new DeleteAccountModule_ProvidePresenterFactory(module);
  }
}
