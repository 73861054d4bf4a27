/*
 * Dagger factory that supplies the presenter stored in DriveDetectionListModule, which exists only
 * after provideController has run.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DriveDetectionListModuleProvidePresenterFactory implements Factory<DriveDetectionListPresenter> {
  private final DriveDetectionListModule module;

  @Override
  public DriveDetectionListPresenter get() {
    // Called before any controller has been provided, getPresenter returns null and checkNotNull
    // throws with this message.
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public DriveDetectionListModuleProvidePresenterFactory(DriveDetectionListModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<DriveDetectionListPresenter> create(DriveDetectionListModule module) {
    return new DriveDetectionListModuleProvidePresenterFactory(module);
  }
}
