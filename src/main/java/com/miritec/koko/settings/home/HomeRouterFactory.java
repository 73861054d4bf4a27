/*
 * Supplies HomeRouter instances for injection: each get pulls one value from every provider, in
 * the order of HomeModule.provideRouter's parameters, and passes them to that method. Because
 * provideRouter builds a new router and presenter and relinks them each time, every get yields a
 * distinct router and replaces the module's stored presenter. A null result is rejected by
 * checkNotNull.
 */
package com.miritec.koko.settings.home;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.CircleSettingFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class HomeRouterFactory implements Factory<HomeRouter> {
  /**
   * The module whose provideRouter does the actual construction; it also keeps the presenter built
   * by the latest call.
   */
  private final HomeModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Two providers of the same Scheduler type are kept apart only by position: the first becomes
   * the presenter's subscribe scheduler, the second its observe scheduler.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * The interactor given here is handed to both the router and the presenter and receives the
   * presenter as its listener.
   */
  private final Provider<HomeInteractor> interactorProvider;

  /**
   * The event bus passed to the presenter for tab events and the FAQ bundle.
   */
  private final Provider<EventBus> tabBarControllerProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  /**
   * Circle values feed the presenter's combined stream; only the first member from the member
   * flowable is used.
   */
  private final Provider<Observable<CircleEntity>> circleObservableProvider;

  private final Provider<Flowable<MemberEntity>> memberObservableProvider;

  private final Provider<CircleSettingFetcher> circleStoreProvider;

  public HomeRouterFactory(
      HomeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<HomeInteractor> interactorProvider,
      Provider<EventBus> tabBarControllerProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Flowable<MemberEntity>> memberObservableProvider,
      Provider<CircleSettingFetcher> circleStoreProvider) {
    // Null checks here run only with assertions enabled.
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
    assert tabBarControllerProvider != null;
    this.tabBarControllerProvider = tabBarControllerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert circleObservableProvider != null;
    this.circleObservableProvider = circleObservableProvider;
    assert memberObservableProvider != null;
    this.memberObservableProvider = memberObservableProvider;
    assert circleStoreProvider != null;
    this.circleStoreProvider = circleStoreProvider;
  }

  @Override
  public HomeRouter get() {
    return provideRouter();
  }

  /**
   * Static convenience equal to calling the constructor with the same arguments.
   */
  public static Factory<HomeRouter> create(
      HomeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<HomeInteractor> interactorProvider,
      Provider<EventBus> tabBarControllerProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Flowable<MemberEntity>> memberObservableProvider,
      Provider<CircleSettingFetcher> circleStoreProvider) {
    return new HomeRouterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        interactorProvider,
        tabBarControllerProvider,
        analyticsProvider,
        circleObservableProvider,
        memberObservableProvider,
        circleStoreProvider);
  }

  public HomeRouter provideRouter() {
    // The message is thrown with a NullPointerException if the module returns null.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            interactorProvider.get(),
            tabBarControllerProvider.get(),
            analyticsProvider.get(),
            circleObservableProvider.get(),
            memberObservableProvider.get(),
            circleStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
