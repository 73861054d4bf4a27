/*
 * Dagger Factory that returns module.providePresenter on every get, so each call builds a new
 * presenter. It throws NullPointerException if the module returns null.
 */
package com.miritec.koko.tab.safety;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SafetyTabPresenterFactory implements Factory<SafetyTabPresenter> {
  private final SafetyTabModule module;

  /**
   * The non-null check runs only when Java assertions are enabled.
   */
  public SafetyTabPresenterFactory(SafetyTabModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SafetyTabPresenter get() {
    return providePresenter();
  }

  public SafetyTabPresenter providePresenter() {
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SafetyTabPresenter> create(SafetyTabModule module) {
    return new SafetyTabPresenterFactory(module);
  }
}
