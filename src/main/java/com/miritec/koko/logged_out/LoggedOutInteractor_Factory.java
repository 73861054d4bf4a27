/*
 * Adapts LoggedOutModule.provideInteractor to a Dagger Factory. It keeps the module and providers
 * for both schedulers, the logged-out router and the network-status stream. Each get call pulls
 * fresh values and asks the module for a new LoggedOutInteractor. That constructor registers the
 * new interactor with the router it receives, so a get call also changes the router's state, and
 * the result is null-checked before it is returned.
 */
package com.miritec.koko.logged_out;

import com.miritec.android.core.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class LoggedOutInteractor_Factory implements Factory<LoggedOutInteractor> {
  private final LoggedOutModule module;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<LoggedOutRouter> loggedOutRouterProvider;

  private final Provider<Observable<NetworkManager.Status>> networkStatusProvider;

  public LoggedOutInteractor_Factory(
      LoggedOutModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<LoggedOutRouter> loggedOutRouterProvider,
      Provider<Observable<NetworkManager.Status>> networkStatusProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider fails later in get.
    assert module != null;
    this.module = module;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert loggedOutRouterProvider != null;
    this.loggedOutRouterProvider = loggedOutRouterProvider;
    assert networkStatusProvider != null;
    this.networkStatusProvider = networkStatusProvider;
  }

  @Override
  public LoggedOutInteractor get() {
    // Providers are asked in parameter order. provideInteractor always constructs a new
    // interactor, so the null check cannot fail with the module as written.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            loggedOutRouterProvider.get(),
            networkStatusProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point with the same arguments as the constructor.
   */
  public static Factory<LoggedOutInteractor> create(
      LoggedOutModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<LoggedOutRouter> loggedOutRouterProvider,
      Provider<Observable<NetworkManager.Status>> networkStatusProvider) {
    return new LoggedOutInteractor_Factory(
        module,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        loggedOutRouterProvider,
        networkStatusProvider);
  }
}
