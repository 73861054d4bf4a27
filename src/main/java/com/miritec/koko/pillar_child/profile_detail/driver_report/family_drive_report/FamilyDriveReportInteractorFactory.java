/*
 * Dagger factory that returns the FamilyDriveReportInteractor stored on the module, failing with a
 * NullPointerException if none is stored yet.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FamilyDriveReportInteractorFactory implements Factory<FamilyDriveReportInteractor> {
  private final FamilyDriveReportModule module;

  public FamilyDriveReportInteractorFactory(FamilyDriveReportModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FamilyDriveReportInteractor get() {
    return provideInteractor();
  }

  public FamilyDriveReportInteractor provideInteractor() {
    // module.getInteractor is non-null only after provideListInteractor has run, so this factory
    // must be used after the list interactor is built.
    return Preconditions.checkNotNull(
        module.getInteractor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FamilyDriveReportInteractor> create(FamilyDriveReportModule module) {
    return new FamilyDriveReportInteractorFactory(module);
  }
}
