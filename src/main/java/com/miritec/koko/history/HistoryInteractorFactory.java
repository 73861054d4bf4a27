/*
 * Dagger-style factory that builds a HistoryInteractor on every get() by pulling one value from
 * each provider and passing them to HistoryModule.provideInteractor. No instance is cached here,
 * so scoping is up to whatever wraps this factory. The providers are held in the same order as the
 * module method's parameters.
 */
package com.miritec.koko.history;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.model_store.repository.CircleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class HistoryInteractorFactory implements Factory<HistoryInteractor> {
  private final HistoryModule module;

  /**
   * Passed as the interactor's subscribe scheduler.
   */
  private final Provider<Scheduler> ioScheduler;

  /**
   * Passed as the interactor's observe scheduler.
   */
  private final Provider<Scheduler> uiScheduler;

  private final Provider<EventBus> coreSessionProvider;

  private final Provider<HistoryPresenter<HistoryView>> presenterProvider;

  private final Provider<Context> contextProvider;

  private final Provider<CircleRepository> modelStoreProvider;

  private final Provider<ShakeFeedbackManager> utilitiesProvider;

  private final Provider<AnalyticsTracker> kokoUtilsProvider;

  public HistoryInteractorFactory(
      HistoryModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> uiScheduler,
      Provider<EventBus> coreSessionProvider,
      Provider<HistoryPresenter<HistoryView>> presenterProvider,
      Provider<Context> contextProvider,
      Provider<CircleRepository> modelStoreProvider,
      Provider<ShakeFeedbackManager> utilitiesProvider,
      Provider<AnalyticsTracker> kokoUtilsProvider) {
    // These null checks only run when the JVM has assertions enabled; otherwise a null provider
    // surfaces as a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert uiScheduler != null;
    this.uiScheduler = uiScheduler;
    assert coreSessionProvider != null;
    this.coreSessionProvider = coreSessionProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
    assert utilitiesProvider != null;
    this.utilitiesProvider = utilitiesProvider;
    assert kokoUtilsProvider != null;
    this.kokoUtilsProvider = kokoUtilsProvider;
  }

  @Override
  public HistoryInteractor get() {
    return provideInstance();
  }

  public HistoryInteractor provideInstance() {
    // Providers are read positionally: io scheduler, then ui scheduler, event bus, presenter,
    // context, circle repository, shake manager and analytics. A null from the module throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            ioScheduler.get(),
            uiScheduler.get(),
            coreSessionProvider.get(),
            presenterProvider.get(),
            contextProvider.get(),
            modelStoreProvider.get(),
            utilitiesProvider.get(),
            kokoUtilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to calling the constructor; it takes the same nine arguments in
   * the same order.
   */
  public static Factory<HistoryInteractor> create(
      HistoryModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> uiScheduler,
      Provider<EventBus> coreSessionProvider,
      Provider<HistoryPresenter<HistoryView>> presenterProvider,
      Provider<Context> contextProvider,
      Provider<CircleRepository> modelStoreProvider,
      Provider<ShakeFeedbackManager> utilitiesProvider,
      Provider<AnalyticsTracker> kokoUtilsProvider) {
    return new HistoryInteractorFactory(
        module,
        ioScheduler,
        uiScheduler,
        coreSessionProvider,
        presenterProvider,
        contextProvider,
        modelStoreProvider,
        utilitiesProvider,
        kokoUtilsProvider);
  }
}
