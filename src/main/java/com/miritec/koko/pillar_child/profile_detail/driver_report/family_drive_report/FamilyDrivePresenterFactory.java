/*
 * Dagger factory that builds a FamilyDriveReportPresenter by passing the activity event subject
 * from its provider to the module's providePresenter. The module constructs a fresh presenter on
 * every call, so each get returns a new instance.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class FamilyDrivePresenterFactory implements Factory<FamilyDriveReportPresenter> {
  private final FamilyDriveReportModule module;

  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  public FamilyDrivePresenterFactory(
      FamilyDriveReportModule module,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {
    assert module != null;
    this.module = module;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
  }

  @Override
  public FamilyDriveReportPresenter get() {
    return providePresenter();
  }

  public FamilyDriveReportPresenter providePresenter() {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // callers never receive a null presenter.
    return Preconditions.checkNotNull(
        module.providePresenter(activityEventsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FamilyDriveReportPresenter> create(
      FamilyDriveReportModule module,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {
    return new FamilyDrivePresenterFactory(module, activityEventsProvider);
  }
}
