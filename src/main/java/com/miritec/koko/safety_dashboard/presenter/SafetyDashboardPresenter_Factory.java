/*
 * Builds a SafetyDashboardPresenter through the dependency injection Factory contract from seven
 * injected providers. The constructor stores the providers, and its asserts reject null only when
 * assertions are enabled. Each get call reads every provider again and returns a new presenter, so
 * presenters are not shared between callers. create is a static way to obtain the same factory.
 */
package com.miritec.koko.safety_dashboard.presenter;

import android.app.Application;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.CrimesUtil;

import dagger.internal.Factory;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

public final class SafetyDashboardPresenter_Factory implements Factory<SafetyDashboardPresenter> {
  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Observable<CircleEntity>> circlesProvider;

  private final Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsProvider;

  private final Provider<CrimesUtil> crimesUtilProvider;

  private final Provider<Flowable<MemberEntity>> membersProvider;

  /**
   * Supplies the DriveReportRepository that the presenter uses for weekly drive reports.
   */
  private final Provider<DriveReportRepository> modelStoreProvider;

  public SafetyDashboardPresenter_Factory(
      Provider<Application> applicationProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Observable<CircleEntity>> circlesProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsProvider,
      Provider<CrimesUtil> crimesUtilProvider,
      Provider<Flowable<MemberEntity>> membersProvider,
      Provider<DriveReportRepository> modelStoreProvider) {
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert circlesProvider != null;
    this.circlesProvider = circlesProvider;
    assert emergencyContactsProvider != null;
    this.emergencyContactsProvider = emergencyContactsProvider;
    assert crimesUtilProvider != null;
    this.crimesUtilProvider = crimesUtilProvider;
    assert membersProvider != null;
    this.membersProvider = membersProvider;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
  }

  @Override
  public SafetyDashboardPresenter get() {
    // Provider arguments follow the public constructor's parameter order exactly, so any
    // reordering there must be matched here.
    return new SafetyDashboardPresenter(
        applicationProvider.get(),
        schedulerProvider.get(),
        circlesProvider.get(),
        emergencyContactsProvider.get(),
        crimesUtilProvider.get(),
        membersProvider.get(),
        modelStoreProvider.get());
  }

  public static Factory<SafetyDashboardPresenter> create(
      Provider<Application> applicationProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Observable<CircleEntity>> circlesProvider,
      Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsProvider,
      Provider<CrimesUtil> crimesUtilProvider,
      Provider<Flowable<MemberEntity>> membersProvider,
      Provider<DriveReportRepository> modelStoreProvider) {
    return new SafetyDashboardPresenter_Factory(
        applicationProvider,
        schedulerProvider,
        circlesProvider,
        emergencyContactsProvider,
        crimesUtilProvider,
        membersProvider,
        modelStoreProvider);
  }
}
