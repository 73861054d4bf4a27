/*
 * Dagger factory for RootPresenter.SessionSwitcher, an inner class that exists only bound to a
 * presenter, so it pulls one from presenterProvider and lets RootModule create the switcher on it.
 */
package com.miritec.koko.root;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSessionSwitcherFactory implements Factory<RootPresenter.SessionSwitcher> {
  private final RootModule module;
  private final Provider<RootPresenter> presenterProvider;

  public ProvideSessionSwitcherFactory(RootModule module, Provider<RootPresenter> presenterProvider) {
    assert module != null;
    this.module = module;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public RootPresenter.SessionSwitcher get() {
    // The switcher acts on whichever presenter this provider returns, so that presenter must be
    // the one holding the live router and controllers.
    return Preconditions.checkNotNull(module
    .createSessionSwitcher(presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RootPresenter.SessionSwitcher> create(
      RootModule module, Provider<RootPresenter> presenterProvider) {
    return new ProvideSessionSwitcherFactory(module, presenterProvider);
  }
}
