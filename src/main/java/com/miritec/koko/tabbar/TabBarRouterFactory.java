/*
 * Supplies TabBarRouter instances for Dagger. It keeps one Provider for each dependency argument
 * of TabBarModule.provideRouter. On each get(), it takes a value from every provider and passes
 * them to provideRouter in the constructor's order, rejecting a null result. The static create
 * method only forwards to the constructor, so both take the same fifteen arguments in the same
 * order.
 */
package com.miritec.koko.tabbar;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class TabBarRouterFactory implements Factory<TabBarRouter> {
  /**
   * Owner of provideRouter; every get() calls it again.
   */
  private final TabBarModule module;

  private final Provider<Application> applicationProvider;

  /**
   * subscribeSchedulerProvider and observeSchedulerProvider share the type Provider<Scheduler>, so
   * swapping them still compiles; keep the parameter order in step with provideRouter.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * Supplies the TabBarPresenter2 that provideRouter receives, the same type TabBarRouter takes as
   * its view.
   */
  private final Provider<TabBarPresenter2> interactorProvider;

  /**
   * Field names here do not follow their types: analyticsProvider supplies an EventBus and
   * appUtilsProvider an AnalyticsTracker. Match fields to provideRouter by position, not by name.
   */
  private final Provider<EventBus> analyticsProvider;

  private final Provider<Flowable<MemberEntity>> memberObservableProvider;

  private final Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider;

  private final Provider<Observable<CircleEntity>> circleObservableProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsTracker> appUtilsProvider;

  private final Provider<PublishSubject<ActivityEvent>> activityEventSubjectProvider;

  private final Provider<ModelStoreManager> featureProvider;

  private final Provider<String> sourceProvider;

  private final Provider<InAppMessenger> utilitiesProvider;

  /**
   * Parameter order mirrors provideRouter's; the scheduler pair is the one the compiler cannot
   * tell apart if swapped.
   */
  public TabBarRouterFactory(
      TabBarModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<TabBarPresenter2> interactorProvider,
      Provider<EventBus> analyticsProvider,
      Provider<Flowable<MemberEntity>> memberObservableProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> appUtilsProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventSubjectProvider,
      Provider<ModelStoreManager> featureProvider,
      Provider<String> sourceProvider,
      Provider<InAppMessenger> utilitiesProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails with a NullPointerException on the first get().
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
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert memberObservableProvider != null;
    this.memberObservableProvider = memberObservableProvider;
    assert premiumSubjectProvider != null;
    this.premiumSubjectProvider = premiumSubjectProvider;
    assert circleObservableProvider != null;
    this.circleObservableProvider = circleObservableProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert appUtilsProvider != null;
    this.appUtilsProvider = appUtilsProvider;
    assert activityEventSubjectProvider != null;
    this.activityEventSubjectProvider = activityEventSubjectProvider;
    assert featureProvider != null;
    this.featureProvider = featureProvider;
    assert sourceProvider != null;
    this.sourceProvider = sourceProvider;
    assert utilitiesProvider != null;
    this.utilitiesProvider = utilitiesProvider;
  }

  /**
   * Dagger-facing entry point; it adds nothing beyond provide().
   */
  @Override
  public TabBarRouter get() {
    return provide();
  }

  /**
   * Nothing is cached: every call asks all fourteen providers again, so each provider decides
   * whether its value is fresh or shared, and provideRouter runs again.
   */
  public TabBarRouter provide() {
    // Dagger's Preconditions.checkNotNull throws a NullPointerException with this message when
    // provideRouter returns null, so a null never reaches an injection site.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            interactorProvider.get(),
            analyticsProvider.get(),
            memberObservableProvider.get(),
            premiumSubjectProvider.get(),
            circleObservableProvider.get(),
            contextProvider.get(),
            appUtilsProvider.get(),
            activityEventSubjectProvider.get(),
            featureProvider.get(),
            sourceProvider.get(),
            utilitiesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Kept argument-for-argument identical to the constructor; adding a dependency means updating
   * the constructor, this method, provide() and provideRouter together.
   */
  public static Factory<TabBarRouter> create(
      TabBarModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<TabBarPresenter2> interactorProvider,
      Provider<EventBus> analyticsProvider,
      Provider<Flowable<MemberEntity>> memberObservableProvider,
      Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> appUtilsProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventSubjectProvider,
      Provider<ModelStoreManager> featureProvider,
      Provider<String> sourceProvider,
      Provider<InAppMessenger> utilitiesProvider) {
    return new TabBarRouterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        interactorProvider,
        analyticsProvider,
        memberObservableProvider,
        premiumSubjectProvider,
        circleObservableProvider,
        contextProvider,
        appUtilsProvider,
        activityEventSubjectProvider,
        featureProvider,
        sourceProvider,
        utilitiesProvider);
  }
}
