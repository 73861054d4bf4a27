/*
 * Dagger factory for FamilyDriveReportListInteractor. On each get it pulls one instance from each
 * of ten providers and hands them to the module's provideListInteractor. That call builds the list
 * interactor together with a FamilyDriveReportInteractor and links both to the presenter. It also
 * stores the new interactor on the module, which is what lets FamilyDriveReportInteractorFactory
 * return a value afterwards. A null result from the module becomes a NullPointerException instead
 * of being returned.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class FamilyDriveReportInteractorFactory2 implements Factory<FamilyDriveReportListInteractor> {
  private final FamilyDriveReportModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The two Scheduler providers are kept apart so the module receives the subscribe scheduler and
   * then the observe scheduler. The module forwards them to the interactor in that order, so
   * swapping them here swaps their roles there.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<DriveReportRepository> driveReportRepositoryProvider;

  /**
   * Whatever presenter this provider returns is the one the list interactor wraps and the new
   * interactor is registered on as listener. A different instance per call would give each list
   * interactor its own presenter.
   */
  private final Provider<FamilyDriveReportPresenter> presenterProvider;

  private final Provider<MemberRepository> memberRepositoryProvider;

  private final Provider<CircleRepository> circleRepositoryProvider;

  private final Provider<AnalyticsTracker> trackerProvider;

  private final Provider<EventBus> eventBusProvider;

  /**
   * Supplies an Observable of feature flags rather than a single snapshot; the module forwards it
   * unchanged to the interactor.
   */
  private final Provider<Observable<FeatureFlags>> featureFlagsProvider;

  public FamilyDriveReportInteractorFactory2(
      FamilyDriveReportModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<DriveReportRepository> driveReportRepositoryProvider,
      Provider<FamilyDriveReportPresenter> presenterProvider,
      Provider<MemberRepository> memberRepositoryProvider,
      Provider<CircleRepository> circleRepositoryProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Observable<FeatureFlags>> featureFlagsProvider) {
    // These asserts run only when the JVM has assertions enabled. With them off, a null provider
    // is accepted here and surfaces as a NullPointerException at the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert driveReportRepositoryProvider != null;
    this.driveReportRepositoryProvider = driveReportRepositoryProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert memberRepositoryProvider != null;
    this.memberRepositoryProvider = memberRepositoryProvider;
    assert circleRepositoryProvider != null;
    this.circleRepositoryProvider = circleRepositoryProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert featureFlagsProvider != null;
    this.featureFlagsProvider = featureFlagsProvider;
  }

  @Override
  public FamilyDriveReportListInteractor get() {
    return provideInteractor();
  }

  public FamilyDriveReportListInteractor provideInteractor() {
    // Providers are queried in the module's parameter order. Every call creates a new list
    // interactor and a new FamilyDriveReportInteractor, replacing the one the module held before.
    return Preconditions.checkNotNull(
        module.provideListInteractor(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            driveReportRepositoryProvider.get(),
            presenterProvider.get(),
            memberRepositoryProvider.get(),
            circleRepositoryProvider.get(),
            trackerProvider.get(),
            eventBusProvider.get(),
            featureFlagsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FamilyDriveReportListInteractor> create(
      FamilyDriveReportModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<DriveReportRepository> driveReportRepositoryProvider,
      Provider<FamilyDriveReportPresenter> presenterProvider,
      Provider<MemberRepository> memberRepositoryProvider,
      Provider<CircleRepository> circleRepositoryProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Observable<FeatureFlags>> featureFlagsProvider) {
    // Builds the factory from the module and the ten providers; equivalent to calling the
    // constructor directly.
    return new FamilyDriveReportInteractorFactory2(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        driveReportRepositoryProvider,
        presenterProvider,
        memberRepositoryProvider,
        circleRepositoryProvider,
        trackerProvider,
        eventBusProvider,
        featureFlagsProvider);
  }
}
