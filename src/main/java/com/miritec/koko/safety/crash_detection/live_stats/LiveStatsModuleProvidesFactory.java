package com.miritec.koko.safety.crash_detection.live_stats;

import android.app.Application;

import com.miritec.safety.model_store.util.CrashStatsUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Supplies a LiveStatsPresenter by pulling the application, both schedulers and the crash-stats
 * util from their providers and passing them to the module's createPresenter. Because
 * createPresenter constructs new objects, every get returns a fresh presenter with a fresh
 * interactor. The asserts run only when Java assertions are enabled, so without them a null
 * provider fails later at get. The two scheduler providers share a type, so their order matters:
 * subscribe comes before observe, and swapping them would still compile.
 */
public final class LiveStatsModuleProvidesFactory implements Factory<LiveStatsPresenter> {
  private final LiveStatsModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<CrashStatsUtil> crashStatsUtilProvider;

  public LiveStatsModuleProvidesFactory(
      LiveStatsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CrashStatsUtil> crashStatsUtilProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert crashStatsUtilProvider != null;
    this.crashStatsUtilProvider = crashStatsUtilProvider;
  }

  @Override
  public LiveStatsPresenter get() {
    // A null presenter from the module is rejected here with a NullPointerException rather than
    // handed to the caller.
    return Preconditions.checkNotNull(
        module.createPresenter(applicationProvider.get(),
                subscribeSchedulerProvider.get(),
                observeSchedulerProvider.get(),
                crashStatsUtilProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LiveStatsPresenter> create(
      LiveStatsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CrashStatsUtil> crashStatsUtilProvider) {
    return new LiveStatsModuleProvidesFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider,crashStatsUtilProvider);
  }

}
