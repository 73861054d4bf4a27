/*
 * Injection factory for the router. Each get pulls the application, two schedulers, the presenter
 * and the navigator from their providers and passes them to the module's provideRouter. Because
 * provideRouter also builds the interactor and stores it in the module, each get replaces the
 * module's interactor as a side effect.
 */
package com.miritec.koko.logged_out.sign_in.email;

import android.app.Application;

import com.miritec.koko.logged_out.sign_in.SignInInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SignInEmailRouterFactory implements Factory<SignInEmailRouter> {
  private final SignInEmailModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Passed as provideRouter's subscribe scheduler, the first scheduler argument.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Passed as provideRouter's observe scheduler.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<SignInEmailPresenter> presenterProvider;

  private final Provider<SignInInteractor.Navigator> listenerProvider;

  public SignInEmailRouterFactory(
      SignInEmailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SignInEmailPresenter> presenterProvider,
      Provider<SignInInteractor.Navigator> listenerProvider) {
    // These asserts only run with assertions enabled; otherwise a null provider fails later,
    // inside get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public SignInEmailRouter get() {
    // Every provider is read on each call, and a null router from the module becomes a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            presenterProvider.get(),
            listenerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut to the constructor, taking the same arguments in the same order.
   */
  public static Factory<SignInEmailRouter> create(
      SignInEmailModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SignInEmailPresenter> presenterProvider,
      Provider<SignInInteractor.Navigator> listenerProvider) {
    return new SignInEmailRouterFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        listenerProvider);
  }
}
