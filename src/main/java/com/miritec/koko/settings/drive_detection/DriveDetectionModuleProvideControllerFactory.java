/*
 * Dagger factory that supplies DriveDetectionController by asking DriveDetectionModule on every
 * get().
 */
package com.miritec.koko.settings.drive_detection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DriveDetectionModuleProvideControllerFactory implements Factory<DriveDetectionController> {
  private final DriveDetectionModule module;

  public DriveDetectionModuleProvideControllerFactory(DriveDetectionModule module) {
    // The assert runs only when Java assertions are enabled; otherwise a null module fails at the
    // first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public DriveDetectionController get() {
    // Each get() returns a new controller, and checkNotNull rejects a null from the module with
    // this message.
    return Preconditions.checkNotNull(
        module.provideController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DriveDetectionController> create(DriveDetectionModule module) {
    return new DriveDetectionModuleProvideControllerFactory(module);
  }
}
