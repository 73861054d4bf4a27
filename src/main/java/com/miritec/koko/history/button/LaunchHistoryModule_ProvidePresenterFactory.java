/*
 * Hands out a LaunchHistoryPresenter by calling the module's providePresenter on each get, which
 * builds a new presenter every time unless the caller caches it.
 */
package com.miritec.koko.history.button;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LaunchHistoryModule_ProvidePresenterFactory implements Factory<LaunchHistoryPresenter> {
  private final LaunchHistoryModule module;

  public LaunchHistoryModule_ProvidePresenterFactory(LaunchHistoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LaunchHistoryPresenter get() {
    // A null presenter from the module is rejected with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LaunchHistoryPresenter> create(LaunchHistoryModule module) {
    return new LaunchHistoryModule_ProvidePresenterFactory(module);
  }
}
