/*
 * Dagger factory that returns the presenter the module already built rather than creating a new
 * one. get throws NullPointerException if the module's provideRouter has not run yet.
 */
package com.miritec.koko.settings.circle_alerts.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserAlertListPresenterFactory implements Factory<UserAlertListPresenter> {
  private final UserAlertListModule module;

  public UserAlertListPresenterFactory(UserAlertListModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UserAlertListPresenter get() {
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserAlertListPresenter> create(UserAlertListModule module) {
    return new UserAlertListPresenterFactory(module);
  }
}
