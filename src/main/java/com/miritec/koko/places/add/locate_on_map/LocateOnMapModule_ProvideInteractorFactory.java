/*
 * Supplies LocateOnMapInteractor instances by taking one value from each of nine providers and
 * passing them, in order, to the module's provideInteractor. The providers are stored at
 * construction and read again on every get(), so each call builds a new interactor from whatever
 * the providers return then. A null result from the module is rejected with NullPointerException.
 * create is a static shortcut to the constructor, with the same argument order.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class LocateOnMapModule_ProvideInteractorFactory implements Factory<LocateOnMapInteractor<LocateOnMapRouter>> {
  private final LocateOnMapModule module;

  /**
   * The two scheduler providers differ only by position: the first feeds the interactor's io
   * scheduler and the second its main scheduler, so swapping them swaps the threads used.
   */
  private final Provider<Scheduler> ioScheduler;

  private final Provider<Scheduler> mainScheduler;

  private final Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider;

  private final Provider<EventBus> accountManager;

  private final Provider<Context> context;

  private final Provider<Observable<CircleEntity>> circlesProvider;

  /**
   * Its value lands in the interactor constructor's parameter of this name, which the interactor
   * stores as its creator id.
   */
  private final Provider<String> circleIdProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<ShakeFeedbackManager> mapOptionsManagerProvider;

  public LocateOnMapModule_ProvideInteractorFactory(LocateOnMapModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider,
      Provider<EventBus> accountManager,
      Provider<Context> context,
      Provider<Observable<CircleEntity>> circlesProvider,
      Provider<String> circleIdProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<ShakeFeedbackManager> mapOptionsManagerProvider) {
    // These checks run only when the JVM has assertions enabled; otherwise a null provider fails
    // later at get().
    assert module != null;
    this.module = module;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert mainScheduler != null;
    this.mainScheduler = mainScheduler;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert accountManager != null;
    this.accountManager = accountManager;
    assert context != null;
    this.context = context;
    assert circlesProvider != null;
    this.circlesProvider = circlesProvider;
    assert circleIdProvider != null;
    this.circleIdProvider = circleIdProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert mapOptionsManagerProvider != null;
    this.mapOptionsManagerProvider = mapOptionsManagerProvider;
  }

  @Override
  public LocateOnMapInteractor<LocateOnMapRouter> get() {
    // The argument order must follow provideInteractor's parameter list exactly, because the two
    // schedulers share a type and the compiler cannot catch a swap.
    return Preconditions.checkNotNull(
        module.provideInteractor(ioScheduler.get(), mainScheduler.get(), presenterProvider.get(), accountManager.get(), context.get(), circlesProvider.get(), circleIdProvider.get(), analyticsProvider.get(), mapOptionsManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the factory typed as Factory, so callers see only get().
   */
  public static Factory<LocateOnMapInteractor<LocateOnMapRouter>> create(LocateOnMapModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<LocateOnMapPresenter<LocateOnMapUi>> presenterProvider,
      Provider<EventBus> accountManager,
      Provider<Context> context,
      Provider<Observable<CircleEntity>> circlesProvider,
      Provider<String> circleIdProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<ShakeFeedbackManager> mapOptionsManagerProvider) {
    return new LocateOnMapModule_ProvideInteractorFactory(module, ioScheduler, mainScheduler, presenterProvider, accountManager, context, circlesProvider, circleIdProvider, analyticsProvider, mapOptionsManagerProvider);
  }
}
