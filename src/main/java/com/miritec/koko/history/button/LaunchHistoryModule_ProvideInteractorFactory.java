/*
 * Produces a LaunchHistoryInteractor on each get by pulling all six dependencies from their
 * providers and passing them to the module's provideInteractor, which also builds a new listener
 * and sets it on the presenter. The constructor and create only store the providers; nothing is
 * resolved until get.
 */
package com.miritec.koko.history.button;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LaunchHistoryModule_ProvideInteractorFactory implements Factory<LaunchHistoryInteractor> {
  private final LaunchHistoryModule module;

  /**
   * Passed first to provideInteractor, which gives it to the listener as its subscribe scheduler.
   */
  private final Provider<io.reactivex.Scheduler> ioScheduler;

  /**
   * Passed second, becoming the listener's observe scheduler.
   */
  private final Provider<io.reactivex.Scheduler> mainScheduler;

  private final Provider<Application> application;

  /**
   * The presenter given to both the interactor and the new listener.
   */
  private final Provider<LaunchHistoryPresenter> presenterProvider;

  /**
   * Supplies the event bus the listener subscribes on when its view attaches.
   */
  private final Provider<EventBus> core360Provider;

  /**
   * Supplies the tracker the listener logs button clicks to.
   */
  private final Provider<AnalyticsTracker> analyticsProvider;

  public LaunchHistoryModule_ProvideInteractorFactory(
      LaunchHistoryModule module,
      Provider<io.reactivex.Scheduler> ioScheduler,
      Provider<io.reactivex.Scheduler> mainScheduler,
      Provider<Application> application,
      Provider<LaunchHistoryPresenter> presenterProvider,
      Provider<EventBus> core360Provider,
      Provider<AnalyticsTracker> analyticsProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider surfaces later as
    // a NullPointerException inside get.
    assert module != null;
    this.module = module;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert mainScheduler != null;
    this.mainScheduler = mainScheduler;
    assert application != null;
    this.application = application;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert core360Provider != null;
    this.core360Provider = core360Provider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public LaunchHistoryInteractor get() {
    // Argument order must match provideInteractor's parameters; swapping the two scheduler
    // providers would still compile yet swap the subscribe and observe schedulers. A null result
    // from the module is turned into a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            ioScheduler.get(),
            mainScheduler.get(),
            application.get(),
            presenterProvider.get(),
            core360Provider.get(),
            analyticsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LaunchHistoryInteractor> create(
      LaunchHistoryModule module,
      Provider<io.reactivex.Scheduler> ioScheduler,
      Provider<io.reactivex.Scheduler> mainScheduler,
      Provider<Application> application,
      Provider<LaunchHistoryPresenter> presenterProvider,
      Provider<EventBus> core360Provider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new LaunchHistoryModule_ProvideInteractorFactory(module, ioScheduler, mainScheduler, application, presenterProvider, core360Provider, analyticsProvider);
  }
}
