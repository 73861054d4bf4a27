/*
 * Fills the three injected fields of a FamilyDriveReportScreen from their providers when the
 * component's inject method runs. Each injectMembers call asks every provider for a value. A null
 * screen is refused with a NullPointerException before any provider is touched.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FamilyDriveReportScreen_MembersInjector implements MembersInjector<FamilyDriveReportScreen> {
  private final Provider<FamilyDriveReportListInteractor> presenterProvider;

  private final Provider<FamilyDriveReportPresenter> routerProvider;

  private final Provider<FamilyDriveReportInteractor> listenerProvider;

  public FamilyDriveReportScreen_MembersInjector(
      Provider<FamilyDriveReportListInteractor> presenterProvider,
      Provider<FamilyDriveReportPresenter> routerProvider,
      Provider<FamilyDriveReportInteractor> listenerProvider) {
    // The asserts take effect only when assertions are enabled at runtime.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
  }

  public static MembersInjector<FamilyDriveReportScreen> create(
      Provider<FamilyDriveReportListInteractor> presenterProvider,
      Provider<FamilyDriveReportPresenter> routerProvider,
      Provider<FamilyDriveReportInteractor> listenerProvider) {
    return new FamilyDriveReportScreen_MembersInjector(presenterProvider, routerProvider, listenerProvider);
  }

  @Override
  public void injectMembers(FamilyDriveReportScreen instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments follow the declared types: presenter receives a FamilyDriveReportListInteractor,
    // router a FamilyDriveReportPresenter, and listener a FamilyDriveReportInteractor.
    instance.presenter = presenterProvider.get();
    instance.router = routerProvider.get();
    instance.listener = listenerProvider.get();
  }
}
