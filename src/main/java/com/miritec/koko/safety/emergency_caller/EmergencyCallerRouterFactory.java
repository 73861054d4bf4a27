/*
 * Builds an EmergencyCallerRouter for Dagger from the component and seven dependencies held as
 * providers. Nothing is resolved when the factory is made. Each get call pulls a fresh value from
 * every provider, in the order of createRouter's parameters, and hands them all to the component's
 * createRouter. A null router from the component causes an exception rather than a null result.
 */
package com.miritec.koko.safety.emergency_caller;

import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.api.SafetyNetworkApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class EmergencyCallerRouterFactory implements Factory<EmergencyCallerRouter> {
  private final EmergencyCallerComponent module;

  /**
   * Both scheduler providers have the same type, so only their position tells them apart: the io
   * one is passed first to createRouter and the main one second.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<EmergencyCallerPresenter> presenterProvider;

  private final Provider<Observable<CircleEntity>> circlesObservableProvider;

  private final Provider<SafetyNetworkApi> safetyApiProvider;

  private final Provider<AnalyticsTracker> utilsProvider;

  private final Provider<InAppMessenger> utilitiesProvider;

  /**
   * The asserts fire only when the JVM runs with assertions enabled; otherwise a null provider is
   * stored and shows up only at the first get call.
   */
  public EmergencyCallerRouterFactory(
      EmergencyCallerComponent module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyCallerPresenter> presenterProvider,
      Provider<Observable<CircleEntity>> circlesObservableProvider,
      Provider<SafetyNetworkApi> safetyApiProvider,
      Provider<AnalyticsTracker> utilsProvider,
      Provider<InAppMessenger> utilitiesProvider) {
    assert module != null;
    this.module = module;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert circlesObservableProvider != null;
    this.circlesObservableProvider = circlesObservableProvider;
    assert safetyApiProvider != null;
    this.safetyApiProvider = safetyApiProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
    assert utilitiesProvider != null;
    this.utilitiesProvider = utilitiesProvider;
  }

  @Override
  public EmergencyCallerRouter get() {
    // Providers are read on every call, so whether two routers share a presenter or a scheduler
    // depends on how each provider scopes its value.
    return Preconditions.checkNotNull(
        module.createRouter(
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            presenterProvider.get(),
            circlesObservableProvider.get(),
            safetyApiProvider.get(),
            utilsProvider.get(),
            utilitiesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point with the same parameters as the constructor; it does nothing beyond calling
   * it.
   */
  public static Factory<EmergencyCallerRouter> create(
      EmergencyCallerComponent module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EmergencyCallerPresenter> presenterProvider,
      Provider<Observable<CircleEntity>> circlesObservableProvider,
      Provider<SafetyNetworkApi> safetyApiProvider,
      Provider<AnalyticsTracker> utilsProvider,
      Provider<InAppMessenger> utilitiesProvider) {
    return new EmergencyCallerRouterFactory(
        module,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        circlesObservableProvider,
        safetyApiProvider,
        utilsProvider,
        utilitiesProvider);
  }
}
