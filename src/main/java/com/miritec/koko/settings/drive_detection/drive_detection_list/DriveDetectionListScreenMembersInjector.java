/*
 * Dagger members injector that fills DriveDetectionListScreen's controller and then its presenter
 * from two providers.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DriveDetectionListScreenMembersInjector implements MembersInjector<DriveDetectionListScreen> {
  private final Provider<DriveDetectionListController> controllerProvider;

  private final Provider<DriveDetectionListPresenter> presenterProvider;

  public DriveDetectionListScreenMembersInjector(
      Provider<DriveDetectionListController> controllerProvider,
      Provider<DriveDetectionListPresenter> presenterProvider) {
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DriveDetectionListScreen> create(
      Provider<DriveDetectionListController> controllerProvider,
      Provider<DriveDetectionListPresenter> presenterProvider) {
    return new DriveDetectionListScreenMembersInjector(controllerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(DriveDetectionListScreen instance) {
    // A null target is rejected before either provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // When the presenter provider reads DriveDetectionListModule.getPresenter, the controller must
    // be fetched first, because providing the controller is what stores the presenter; reversing
    // these two lines would make a first injection find no presenter.
    instance.controller = controllerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
