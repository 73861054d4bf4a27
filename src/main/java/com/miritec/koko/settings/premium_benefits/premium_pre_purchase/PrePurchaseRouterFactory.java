/*
 * Builds a PrePurchaseRouter by passing eleven provided dependencies, in a fixed order, to the
 * module's createRouter method. The constructor only stores the module and providers, and nothing
 * is fetched until get(). Each get() asks every provider for a value and calls createRouter once.
 * Whether the router or any argument is shared across calls therefore depends on those providers
 * and the module. A null router becomes a NullPointerException through Dagger's Preconditions.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class PrePurchaseRouterFactory implements Factory<PrePurchaseRouter> {
  /**
   * Module whose createRouter does the actual construction. It is held for the factory's lifetime
   * and called on every get().
   */
  private final PremiumPrePurchaseModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Both scheduler providers share the type Scheduler, so only their position tells them apart.
   * Passing them swapped to the constructor or to create() would still compile, and createRouter
   * would get the wrong scheduler for each role.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * Supplies the PrePurchasePresenter handed to createRouter as its fourth argument.
   */
  private final Provider<PrePurchasePresenter> presenterProvider;

  private final Provider<EventBus> eventBusProvider;

  /**
   * The two PublishSubject providers differ only in element type: PremiumCheckout here and
   * ActivityEvent below.
   */
  private final Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider;

  private final Provider<Observable<CircleEntity>> circleObservableProvider;

  private final Provider<Flowable<CirclePremiumState>> premiumStateObservableProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<InAppMessenger> inAppMessengerProvider;

  private final Provider<PublishSubject<ActivityEvent>> activitySubjectProvider;

  public PrePurchaseRouterFactory(
      PremiumPrePurchaseModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PrePurchasePresenter> presenterProvider,
      Provider<EventBus> eventBusProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Flowable<CirclePremiumState>> premiumStateObservableProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<InAppMessenger> inAppMessengerProvider,
      Provider<PublishSubject<ActivityEvent>> activitySubjectProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null provider is stored
    // and fails later, on the first get().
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
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert premiumSubjectProvider != null;
    this.premiumSubjectProvider = premiumSubjectProvider;
    assert circleObservableProvider != null;
    this.circleObservableProvider = circleObservableProvider;
    assert premiumStateObservableProvider != null;
    this.premiumStateObservableProvider = premiumStateObservableProvider;
    assert analyticsTrackerProvider != null;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    assert inAppMessengerProvider != null;
    this.inAppMessengerProvider = inAppMessengerProvider;
    assert activitySubjectProvider != null;
    this.activitySubjectProvider = activitySubjectProvider;
  }

  @Override
  public PrePurchaseRouter get() {
    // Arguments are evaluated left to right, so providers are queried in field order. A provider
    // that throws stops the build before createRouter runs.
    return Preconditions
        .checkNotNull(
            module.createRouter(
                    applicationProvider.get(),
                    subscribeSchedulerProvider.get(),
                    observeSchedulerProvider.get(),
                    presenterProvider.get(),
                    eventBusProvider.get(),
                    premiumSubjectProvider.get(),
                    circleObservableProvider.get(),
                    premiumStateObservableProvider.get(),
                    analyticsTrackerProvider.get(),
                    inAppMessengerProvider.get(),
                    activitySubjectProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that takes the same parameters, in the same order, as the constructor. It
   * adds no checks of its own.
   */
  public static Factory<PrePurchaseRouter> create(
      PremiumPrePurchaseModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PrePurchasePresenter> presenterProvider,
      Provider<EventBus> eventBusProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Flowable<CirclePremiumState>> premiumStateObservableProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<InAppMessenger> inAppMessengerProvider,
      Provider<PublishSubject<ActivityEvent>> activitySubjectProvider) {
    return new PrePurchaseRouterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        presenterProvider,
        eventBusProvider,
        premiumSubjectProvider,
        circleObservableProvider,
        premiumStateObservableProvider,
        analyticsTrackerProvider,
        inAppMessengerProvider,
        activitySubjectProvider);
  }
}
