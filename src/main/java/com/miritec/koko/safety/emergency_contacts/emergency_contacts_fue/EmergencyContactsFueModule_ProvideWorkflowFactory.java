/*
 * Dagger factory for the FueInteractor. It holds the module and one provider for each
 * provideWorkflow parameter, and each get pulls one value from every provider in parameter order
 * and passes them on. provideWorkflow builds new objects and overwrites module.presenter, so every
 * get yields a new workflow and replaces what providePresenter returns. Both Scheduler providers
 * share a type and are told apart only by position, so swapping them in create or the constructor
 * still compiles.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.app.Application;

import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor.EmergencyContactsNavigator;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class EmergencyContactsFueModule_ProvideWorkflowFactory implements Factory<EmergencyContactsFueInteractor> {
  private final EmergencyContactsFueModule module;
  private final Provider<Application> applicationProvider;
  /**
   * Same Provider<Scheduler> type as the next field; only argument position decides which one is
   * the subscribe scheduler.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;
  private final Provider<Scheduler> observeSchedulerProvider;
  /**
   * Its value becomes the Presenter2 that provideWorkflow shares between the new workflow and the
   * new presenter.
   */
  private final Provider<EmergencyContactsFuePresenter2> interactorProvider;
  private final Provider<PublishSubject<ActivityEvent>> subjectProvider;
  private final Provider<EmergencyContactUtil> contactUtilProvider;
  private final Provider<AnalyticsTracker> analyticsProvider;
  /**
   * Yields the EmergencyContactsNavigator, which provideWorkflow receives as its navigator
   * argument; it does not yield the FuePresenter.
   */
  private final Provider<EmergencyContactsNavigator> presenterProvider;
  private final Provider<Observable<CircleEntity>> circleObservableProvider;
  /**
   * A plain Provider<String>, so the circle id is matched by position alone.
   */
  private final Provider<String> circleIdProvider;

  public EmergencyContactsFueModule_ProvideWorkflowFactory(
      EmergencyContactsFueModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<EmergencyContactsFuePresenter2> interactorProvider,
      Provider<PublishSubject<ActivityEvent>> subjectProvider,
      Provider<EmergencyContactUtil> contactUtilProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<EmergencyContactsNavigator> presenterProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<String> circleIdProvider) {
    // Enforced only with JVM assertions enabled; otherwise a null provider fails later, inside
    // get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert subjectProvider != null;
    this.subjectProvider = subjectProvider;
    assert contactUtilProvider != null;
    this.contactUtilProvider = contactUtilProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert circleObservableProvider != null;
    this.circleObservableProvider = circleObservableProvider;
    assert circleIdProvider != null;
    this.circleIdProvider = circleIdProvider;
  }

  @Override
  public EmergencyContactsFueInteractor get() {
    // Every provider is called on each get, so any provider that creates objects does so once per
    // workflow.
    return Preconditions.checkNotNull(
        module.provideWorkflow(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            interactorProvider.get(),
            subjectProvider.get(),
            contactUtilProvider.get(),
            analyticsProvider.get(),
            presenterProvider.get(),
            circleObservableProvider.get(),
            circleIdProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point taking the same arguments in the same order as the constructor.
   */
  public static Factory<EmergencyContactsFueInteractor> create(
      EmergencyContactsFueModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<EmergencyContactsFuePresenter2> interactorProvider,
      Provider<PublishSubject<ActivityEvent>> subjectProvider,
      Provider<EmergencyContactUtil> contactUtilProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<EmergencyContactsNavigator> presenterProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<String> circleIdProvider) {
    return new EmergencyContactsFueModule_ProvideWorkflowFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        interactorProvider,
        subjectProvider,
        contactUtilProvider,
        analyticsProvider,
        presenterProvider,
        circleObservableProvider,
        circleIdProvider);
  }
}
