/*
 * Dagger factory for CircleSettingsRouter. Each get takes one value from each of its six providers
 * and passes them to CircleSettingsModule.provideRouter, which also builds the presenter. Every
 * router it returns therefore comes with its own presenter, already subscribed to the circle-id
 * subject it was given.
 */
package com.miritec.koko.settings.circle;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.repository.CircleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CircleSettingsModuleRouterFactory implements Factory<CircleSettingsRouter> {
  private final CircleSettingsModule module;
  /**
   * One provider for each parameter of provideRouter, listed in the order the module takes them.
   */
  private final Provider<Application> applicationProvider;
  private final Provider<Scheduler> subscribeSchedulerProvider;
  private final Provider<Scheduler> observeSchedulerProvider;
  private final Provider<Subject<String>> circleIdSubjectProvider;
  private final Provider<CircleRepository> circleStoreProvider;
  private final Provider<EventBus> trackerProvider;

  @Override
  public CircleSettingsRouter get() {
    return provideRouter();
  }

  public CircleSettingsModuleRouterFactory(CircleSettingsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Subject<String>> circleIdSubjectProvider,
      Provider<CircleRepository> circleStoreProvider,
      Provider<EventBus> trackerProvider) {
    // These null checks run only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert circleIdSubjectProvider != null;
    this.circleIdSubjectProvider = circleIdSubjectProvider;
    assert circleStoreProvider != null;
    this.circleStoreProvider = circleStoreProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public CircleSettingsRouter provideRouter() {
    // Every call builds a new router and presenter through the module, using fresh values from
    // each provider. The two Scheduler providers are separate, so the subscribe and observe
    // schedulers can differ. A null router throws a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), circleIdSubjectProvider.get(), circleStoreProvider.get(), trackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that takes the same arguments as the constructor.
   */
  public static Factory<CircleSettingsRouter> create(CircleSettingsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Subject<String>> circleIdSubjectProvider,
      Provider<CircleRepository> circleStoreProvider,
      Provider<EventBus> trackerProvider) {
    return new CircleSettingsModuleRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, circleIdSubjectProvider, circleStoreProvider, trackerProvider);
  }
}
