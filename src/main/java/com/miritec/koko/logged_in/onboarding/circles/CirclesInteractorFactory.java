/*
 * Produces a CirclesInteractor on each get from a subscribe scheduler, an observe scheduler and a
 * CirclesRouter taken from their providers, through the module's provideInteractor; create wraps
 * the constructor.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class CirclesInteractorFactory implements Factory<CirclesInteractor> {
  private final CirclesModule module;
  private final Provider<Scheduler> subscribeSchedulerProvider;
  private final Provider<Scheduler> observeSchedulerProvider;
  private final Provider<CirclesRouter> routerProvider;

  public CirclesInteractorFactory(CirclesModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CirclesRouter> routerProvider) {  
    // The asserts check for null providers only when assertions are enabled at runtime.
    assert module != null;
    this.module = module;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  @Override
  public CirclesInteractor get() {  
    // Providers are read in argument order on every call, so each get yields a new interactor that
    // registers itself with the router it received; a null from the module becomes a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideInteractor(subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), routerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CirclesInteractor> create(CirclesModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CirclesRouter> routerProvider) {  
    return new CirclesInteractorFactory(module, subscribeSchedulerProvider, observeSchedulerProvider, routerProvider);
  }
}
