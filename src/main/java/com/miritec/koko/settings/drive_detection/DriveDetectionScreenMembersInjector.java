/*
 * Dagger members injector that fills DriveDetectionScreen's package-private viewModel and
 * controller fields from two providers.
 */
package com.miritec.koko.settings.drive_detection;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DriveDetectionScreenMembersInjector implements MembersInjector<DriveDetectionScreen> {
  private final Provider<DriveDetectionViewModel> viewModelProvider;

  private final Provider<DriveDetectionController> controllerProvider;

  /**
   * Both providers are kept and read again on every injectMembers call.
   */
  public DriveDetectionScreenMembersInjector(
      Provider<DriveDetectionViewModel> viewModelProvider,
      Provider<DriveDetectionController> controllerProvider) {
    assert viewModelProvider != null;
    this.viewModelProvider = viewModelProvider;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  public static MembersInjector<DriveDetectionScreen> create(
      Provider<DriveDetectionViewModel> viewModelProvider,
      Provider<DriveDetectionController> controllerProvider) {
    return new DriveDetectionScreenMembersInjector(viewModelProvider, controllerProvider);
  }

  @Override
  public void injectMembers(DriveDetectionScreen instance) {
    // A null target is rejected before either provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The view model is requested before the controller, each from its own provider.
    instance.viewModel = viewModelProvider.get();
    instance.controller = controllerProvider.get();
  }
}
