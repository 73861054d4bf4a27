/*
 * Dagger factory that assembles the place-detail router from ten dependencies. Each provider is
 * stored at construction. On every get the factory asks each provider for an instance and hands
 * them, in a fixed positional order, to the module's provideRouter, throwing if the module returns
 * null. The presenter arrives through its own provider, so the router receives whatever presenter
 * instance that provider yields at that moment.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;
import javax.inject.Provider;

/**
 * Takes the presenter as an injected dependency, so building a router requires a working presenter
 * provider.
 */
public final class PlaceDetailModule_ProvideRouterFactory implements Factory<PlaceDetailRouter> {

  private final PlaceDetailModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Scheduler> subscribeSchedulerProvider;
  /**
   * Both scheduler providers have the type Scheduler, so only their position separates them;
   * swapping the two arguments would still compile but give the module the wrong scheduler for
   * each role.
   */
  private final Provider<Scheduler> observeSchedulerProvider;
  private final Provider<PlaceDetailPresenter> presenterProvider;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<PlaceRepository> placeRepositoryProvider;
  private final Provider<AnalyticsTracker> analyticsTrackerProvider;
  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;
  private final Provider<Context> contextProvider;
  private final Provider<ShakeFeedbackManager> shakeFeedbackManagerProvider;

  /**
   * Parameters must follow the same order as provideRouter's parameters, because the values are
   * forwarded by position.
   */
  public PlaceDetailModule_ProvideRouterFactory(
      PlaceDetailModule module, 
      Provider<Application> applicationProvider, 
      Provider<Scheduler> subscribeSchedulerProvider, 
      Provider<Scheduler> observeSchedulerProvider, 
      Provider<PlaceDetailPresenter> presenterProvider, 
      Provider<EventBus> eventBusProvider, 
      Provider<PlaceRepository> placeRepositoryProvider, 
      Provider<AnalyticsTracker> analyticsTrackerProvider, 
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider, 
      Provider<Context> contextProvider, 
      Provider<ShakeFeedbackManager> shakeFeedbackManagerProvider) {
    // Java assert checks run only when assertions are enabled, so in a normal run a null provider
    // is stored silently and fails later with a NullPointerException on the first get.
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
    assert placeRepositoryProvider != null;
    this.placeRepositoryProvider = placeRepositoryProvider;
    assert analyticsTrackerProvider != null;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert shakeFeedbackManagerProvider != null;
    this.shakeFeedbackManagerProvider = shakeFeedbackManagerProvider;
  }

  @Override
  public PlaceDetailRouter get() {
    return provideRouter();
  }

  public PlaceDetailRouter provideRouter() {  
    // Providers are resolved left to right before provideRouter runs, so a provider that throws
    // stops construction and no router is produced; every get repeats these lookups.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(), 
            subscribeSchedulerProvider.get(), 
            observeSchedulerProvider.get(), 
            presenterProvider.get(), 
            eventBusProvider.get(), 
            placeRepositoryProvider.get(), 
            analyticsTrackerProvider.get(), 
            activityEventsProvider.get(), 
            contextProvider.get(), 
            shakeFeedbackManagerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that only forwards its arguments to the constructor, returned as the Factory
   * interface so callers see no concrete type.
   */
  public static Factory<PlaceDetailRouter> create(
      PlaceDetailModule module, 
      Provider<Application> applicationProvider, 
      Provider<Scheduler> subscribeSchedulerProvider, 
      Provider<Scheduler> observeSchedulerProvider, 
      Provider<PlaceDetailPresenter> presenterProvider, 
      Provider<EventBus> eventBusProvider, 
      Provider<PlaceRepository> placeRepositoryProvider, 
      Provider<AnalyticsTracker> analyticsTrackerProvider, 
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider, 
      Provider<Context> contextProvider, 
      Provider<ShakeFeedbackManager> shakeFeedbackManagerProvider) {  
    return new PlaceDetailModule_ProvideRouterFactory(
        module, 
        applicationProvider, 
        subscribeSchedulerProvider, 
        observeSchedulerProvider, 
        presenterProvider, 
        eventBusProvider, 
        placeRepositoryProvider, 
        analyticsTrackerProvider, 
        activityEventsProvider, 
        contextProvider, 
        shakeFeedbackManagerProvider);
  }
}
