/*
 * Supplies the CheckInPresenter stored in CheckInModule, rejecting null.
 */
package com.miritec.koko.places.checkin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CheckInModule_ProvidePresenterFactory implements Factory<CheckInPresenter> {
  private final CheckInModule module;

  public CheckInModule_ProvidePresenterFactory(CheckInModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CheckInPresenter get() {  return providePresenter();  }

  /**
   * Reads the module's stored presenter rather than building one, so this throws
   * NullPointerException if createInteractor has not yet run.
   */
  public CheckInPresenter providePresenter() {
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CheckInPresenter> create(CheckInModule module) {
    return new CheckInModule_ProvidePresenterFactory(module);
  }
}
