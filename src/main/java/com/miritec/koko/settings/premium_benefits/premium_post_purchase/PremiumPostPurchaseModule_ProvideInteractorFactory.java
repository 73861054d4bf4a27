/*
 * Dagger factory that calls PremiumPostPurchaseModule.provideInteractor with an application, two
 * schedulers, a screen and a circle observable, each taken from its own provider. Every get call
 * runs the module method again, which also rebuilds the presenter. So each get replaces the
 * presenter stored on the module and returns a new interactor wired to it.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import android.app.Application;

import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class PremiumPostPurchaseModule_ProvideInteractorFactory
    implements Factory<PremiumPostPurchaseInteractor> {
  private final PremiumPostPurchaseModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<PremiumPostPurchaseScreen> viewProvider;

  private final Provider<Observable<CircleEntity>> circleObsProvider;

  public PremiumPostPurchaseModule_ProvideInteractorFactory(
      PremiumPostPurchaseModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PremiumPostPurchaseScreen> viewProvider,
      Provider<Observable<CircleEntity>> circleObsProvider) {
    // Assertions run only with -ea; without them, null arguments are stored as given.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert circleObsProvider != null;
    this.circleObsProvider = circleObsProvider;
  }

  @Override
  public PremiumPostPurchaseInteractor get() {
    // Providers are called in parameter order on each get, and the screen provider builds a new
    // screen each time, so every interactor gets its own screen. A null result from the module
    // throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            viewProvider.get(),
            circleObsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation helper that does the same as the constructor.
   */
  public static Factory<PremiumPostPurchaseInteractor> create(
      PremiumPostPurchaseModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PremiumPostPurchaseScreen> viewProvider,
      Provider<Observable<CircleEntity>> circleObsProvider) {
    return new PremiumPostPurchaseModule_ProvideInteractorFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        viewProvider,
        circleObsProvider);
  }
}
