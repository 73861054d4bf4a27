/*
 * Builds the PlacesHomeRouter for the dependency graph by collecting one value from each of
 * sixteen providers and passing them to PlacesHomeProviderModule.provideRouter. The factory holds
 * providers rather than values, so nothing is fetched until get() runs, and each get() fetches
 * again and makes a fresh router and interactor pair through the module. Because provideRouter
 * also stores its interactor in the module, the module's getInteractor reflects the router built
 * by the latest get().
 */
package com.miritec.koko.places.home;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class RouterFactory implements Factory<PlacesHomeRouter> {
    /**
     * Module shared with the other factories; provideRouter overwrites its interactor field on
     * every call.
     */
    private final PlacesHomeProviderModule module;
    private final Provider<Application> application;
    /**
     * Two providers of the same Scheduler type: the one passed first becomes the subscribe
     * scheduler and the second the observe scheduler, so swapping them at construction still
     * compiles yet changes which scheduler the interactor uses for each role.
     */
    private final Provider<Scheduler> subscribeScheduler;
    private final Provider<Scheduler> observeScheduler;
    /**
     * Its value is passed to provideRouter as memberIdentifier.
     */
    private final Provider<String> userId;
    /**
     * Each presenter fetched here is handed to provideRouter, which makes it the router's
     * presenter and sets its listener to the new interactor.
     */
    private final Provider<PlacesHomePresenter> presenter;
    private final Provider<Context> context;
  private final Provider<Observable<CircleEntity>> circleObservable;
  private final Provider<EventBus> eventBus;
  private final Provider<PlaceRepository> placeRepository;
  /**
   * The premium checkout subject and membership feature flags stream pass through unchanged to the
   * interactor, as do the analytics, messaging, alert limit and billing providers below.
   */
  private final Provider<PublishSubject<PremiumCheckout>> premiumSubject;
  private final Provider<Observable<FeatureFlags>> membershipObservable;
  /**
   * Same PublishSubject of integers type that PublishSubjectFactory produces; the module hands it
   * to the interactor as its place delete subject.
   */
  private final Provider<PublishSubject<Integer>> placeDeleteSubject;
  private final Provider<AnalyticsTracker> analytics;
  private final Provider<InAppMessenger> inAppMessenger;
  private final Provider<PlaceAlertLimits> placeAlertLimits;
  private final Provider<PremiumInAppBillingManager> premiumInAppBillingManager;

  public RouterFactory(PlacesHomeProviderModule module, Provider<Application> application, Provider<Scheduler> subscribeScheduler,
                       Provider<Scheduler> observeScheduler, Provider<String> userId, Provider<PlacesHomePresenter> presenter,
                       Provider<Context> context,
                       Provider<Observable<CircleEntity>> circleObservable,
                       Provider<EventBus> eventBus,
                       Provider<PlaceRepository> placeRepository,
                       Provider<PublishSubject<PremiumCheckout>> premiumSubject,
                       Provider<Observable<FeatureFlags>> membershipObservable,
                       Provider<PublishSubject<Integer>> placeDeleteSubject,
                       Provider<AnalyticsTracker> analytics,
                       Provider<InAppMessenger> inAppMessenger,
                       Provider<PlaceAlertLimits> placeAlertLimits,
                       Provider<PremiumInAppBillingManager> premiumInAppBillingManager) {
        // Each assert checks its argument only when Java assertions are enabled; with them off, a
        // null provider is stored and fails at the first get().
        assert module != null;
        this.module = module;
    assert application != null;
    this.application = application;
    assert subscribeScheduler != null;
        this.subscribeScheduler = subscribeScheduler;
        assert observeScheduler != null;
        this.observeScheduler = observeScheduler;
        assert userId != null;
        this.userId = userId;
        assert presenter != null;
        this.presenter = presenter;
        assert context != null;
        this.context = context;
    assert circleObservable != null;
    this.circleObservable = circleObservable;
    assert eventBus != null;
    this.eventBus = eventBus;
    assert placeRepository != null;
    this.placeRepository = placeRepository;
    assert premiumSubject != null;
    this.premiumSubject = premiumSubject;
    assert membershipObservable != null;
    this.membershipObservable = membershipObservable;
    assert placeDeleteSubject != null;
    this.placeDeleteSubject = placeDeleteSubject;
    assert analytics != null;
    this.analytics = analytics;
    assert inAppMessenger != null;
    this.inAppMessenger = inAppMessenger;
    assert placeAlertLimits != null;
    this.placeAlertLimits = placeAlertLimits;
    assert premiumInAppBillingManager != null;
    this.premiumInAppBillingManager = premiumInAppBillingManager;
  }

  /**
   * Delegates to provideRouter, so each request builds a new router rather than returning a cached
   * one.
   */
  @Override
  public PlacesHomeRouter get() {
    return this.provideRouter();
  }

  public PlacesHomeRouter provideRouter() {
    // Every provider is read on each call, in the order of the module's provideRouter parameters;
    // a null router from the module would throw NullPointerException with this message.
    return Preconditions.checkNotNull(
        this.module.provideRouter(this.application.get(), this.subscribeScheduler.get(),
                                  this.observeScheduler.get(), this.userId.get(),
                                  this.presenter.get(),
            this.context.get(),
                                  this.circleObservable.get(),
            this.eventBus.get(),
                                  this.placeRepository.get(),
            this.premiumSubject.get(),
                                  this.membershipObservable.get(),
            this.placeDeleteSubject.get(),
                                  this.analytics.get(),
            this.inAppMessenger.get(),
                                  this.placeAlertLimits.get(),
                                  this.premiumInAppBillingManager.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  /**
   * Static entry point taking the same arguments in the same order as the constructor, which it
   * calls directly.
   */
  public static Factory<PlacesHomeRouter> create(PlacesHomeProviderModule module, Provider<Application> application,
                                                 Provider<Scheduler> subscribeScheduler,
                                                 Provider<Scheduler> observeScheduler, Provider<String> userId,
                                                 Provider<PlacesHomePresenter> presenter, Provider<Context> context,
                                                 Provider<Observable<CircleEntity>> circleObservable,
                                                 Provider<EventBus> eventBus,
                                                 Provider<PlaceRepository> placeRepository,
                                                 Provider<PublishSubject<PremiumCheckout>> premiumSubject,
                                                 Provider<Observable<FeatureFlags>> membershipObservable,
                                                 Provider<PublishSubject<Integer>> placeDeleteSubject,
                                                 Provider<AnalyticsTracker> analytics,
                                                 Provider<InAppMessenger> inAppMessenger,
                                                 Provider<PlaceAlertLimits> placeAlertLimits,
                                                 Provider<PremiumInAppBillingManager> premiumInAppBillingManager) {
    return new RouterFactory(module, application, subscribeScheduler, observeScheduler, userId, presenter, context,
                             circleObservable, eventBus, placeRepository, premiumSubject, membershipObservable,
                             placeDeleteSubject, analytics, inAppMessenger, placeAlertLimits, premiumInAppBillingManager);
    }
}
