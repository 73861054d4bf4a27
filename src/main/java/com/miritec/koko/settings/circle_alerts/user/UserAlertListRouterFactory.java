/*
 * Dagger factory for the user alert list router that pulls every dependency from its provider on
 * each get and passes them to the module's provideRouter. Because provideRouter also builds a new
 * presenter and stores it in the module, every get replaces the presenter that the presenter
 * factory returns. Providers are read in the same order as provideRouter's parameters, and a null
 * result from the module triggers NullPointerException through checkNotNull. The asserts in the
 * constructor check for null providers only when Java assertions are enabled; otherwise a null
 * provider fails later, inside get.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.CircleSettingFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

public final class UserAlertListRouterFactory implements Factory<UserAlertListRouter> {
  private final UserAlertListModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<CircleRepository> circleStoreProvider;

  private final Provider<Subject<String>> circleIdSubjectProvider;

  private final Provider<CircleSettingFetcher> memberStoreProvider;

  /**
   * Supplies the value the presenter stores as the member id to exclude from the list.
   */
  private final Provider<String> circleIdProvider;

  /**
   * Supplies the event bus that carries the presenter's setting requests and the places row click
   * event.
   */
  private final Provider<EventBus> analyticsProvider;

  /**
   * Supplies the tracker passed to the presenter and from there to every row it builds.
   */
  private final Provider<AnalyticsTracker> featureUtilsProvider;

  public UserAlertListRouterFactory(
      UserAlertListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CircleRepository> circleStoreProvider,
      Provider<Subject<String>> circleIdSubjectProvider,
      Provider<CircleSettingFetcher> memberStoreProvider,
      Provider<String> circleIdProvider,
      Provider<EventBus> analyticsProvider,
      Provider<AnalyticsTracker> featureUtilsProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert circleStoreProvider != null;
    this.circleStoreProvider = circleStoreProvider;
    assert circleIdSubjectProvider != null;
    this.circleIdSubjectProvider = circleIdSubjectProvider;
    assert memberStoreProvider != null;
    this.memberStoreProvider = memberStoreProvider;
    assert circleIdProvider != null;
    this.circleIdProvider = circleIdProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert featureUtilsProvider != null;
    this.featureUtilsProvider = featureUtilsProvider;
  }

  @Override
  public UserAlertListRouter get() {
    // Each call invokes every provider again, so an unscoped provider yields fresh objects per
    // router.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            circleStoreProvider.get(),
            circleIdSubjectProvider.get(),
            memberStoreProvider.get(),
            circleIdProvider.get(),
            analyticsProvider.get(),
            featureUtilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point matching the constructor argument for argument.
   */
  public static Factory<UserAlertListRouter> create(
      UserAlertListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CircleRepository> circleStoreProvider,
      Provider<Subject<String>> circleIdSubjectProvider,
      Provider<CircleSettingFetcher> memberStoreProvider,
      Provider<String> circleIdProvider,
      Provider<EventBus> analyticsProvider,
      Provider<AnalyticsTracker> featureUtilsProvider) {
    return new UserAlertListRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, circleStoreProvider, circleIdSubjectProvider, memberStoreProvider, circleIdProvider, analyticsProvider, featureUtilsProvider);
  }
}
