/*
 * Dagger factory that produces an EmergencyContactsListPresenter2 by taking one value from each of
 * ten providers and passing them to EmergencyContactsListModule.createFueInteractor. That module
 * method builds a new EmergencyContactsListPresenter2 and list interactor on every call, wires
 * them to the presenter, and overwrites the interactor the module returns from getInteractor. A
 * null result from the module fails with NullPointerException.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.app.Application;

import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor.EmergencyContactsNavigator;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class EmergencyContactsFueInteractorFactory implements
    Factory {
  /**
   * Until provideFueInteractor has run at least once, this module's getInteractor returns null,
   * which EmergencyContactsListInteractorFactory rejects.
   */
  private final EmergencyContactsListModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<EmergencyContactsListPresenter> presenterProvider;

  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  private final Provider<EmergencyContactUtil> emergencyContactUtilProvider;

  /**
   * Supplies the AnalyticsTracker that the module hands to EmergencyContactsPresenter.
   */
  private final Provider<AnalyticsTracker> utilsProvider;

  /**
   * Supplies the circle stream passed on to EmergencyContactsPresenter.
   */
  private final Provider<Observable<CircleEntity>> circleProvider;

  /**
   * Supplies the navigator that the list interactor keeps as fueRouter and calls when a
   * deselection leaves no collected items.
   */
  private final Provider<EmergencyContactsNavigator> routerProvider;

  /**
   * Supplies the string that the module passes as circleId to EmergencyContactsPresenter.
   */
  private final Provider<String> stringProvider;

  @Override
  public Object get() {
    // No caching happens here, so each call returns a newly built object.
    return provideFueInteractor();
  }

  public EmergencyContactsFueInteractorFactory(EmergencyContactsListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<EmergencyContactsListPresenter> presenterProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<EmergencyContactUtil> emergencyContactUtilProvider,
      Provider<AnalyticsTracker> utilsProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<EmergencyContactsNavigator> routerProvider,
      Provider<String> stringProvider) {
    // These asserts are checked only when the JVM has assertions enabled; otherwise a null
    // provider is stored and fails later in get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
    assert emergencyContactUtilProvider != null;
    this.emergencyContactUtilProvider = emergencyContactUtilProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert stringProvider != null;
    this.stringProvider = stringProvider;
  }

  public EmergencyContactsListPresenter2 provideFueInteractor() {
    // Each provider is queried once per call, in parameter order, and checkNotNull throws
    // NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.createFueInteractor(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), presenterProvider.get(), activityEventsProvider.get(), emergencyContactUtilProvider.get(), utilsProvider.get(), circleProvider.get(), routerProvider.get(), stringProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shorthand that does the same as calling the constructor with the same arguments.
   */
  public static Factory<EmergencyContactsListPresenter2> create(EmergencyContactsListModule module, Provider<Application> applicationProvider, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<EmergencyContactsListPresenter> presenterProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider, Provider<EmergencyContactUtil> emergencyContactUtilProvider, Provider<AnalyticsTracker> utilsProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<EmergencyContactsNavigator> routerProvider, Provider<String> stringProvider) {
    return new EmergencyContactsFueInteractorFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, activityEventsProvider, emergencyContactUtilProvider, utilsProvider, circleProvider, routerProvider, stringProvider);
  }
}
