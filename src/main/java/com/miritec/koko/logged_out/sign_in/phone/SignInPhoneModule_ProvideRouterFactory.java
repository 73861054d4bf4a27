/*
 * Factory that builds the router through SignInPhoneModule.provideRouter. At each get it pulls the
 * application, both schedulers, the presenter and the navigator from their providers. The module
 * creates a new listener on every such call and wires it into the presenter it receives. So each
 * get also replaces the module's stored listener and rewires that presenter. A null router becomes
 * a NullPointerException.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import android.app.Application;

import com.miritec.koko.logged_out.sign_in.SignInInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SignInPhoneModule_ProvideRouterFactory implements Factory<SignInPhoneRouter> {
  private final SignInPhoneModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The two Scheduler providers share a type and are told apart only by position. Swapping them at
   * construction would swap the subscribe and observe schedulers handed to the listener.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<SignInPhonePresenter> presenterProvider;

  private final Provider<SignInInteractor.Navigator> interactorListenerProvider;

  public SignInPhoneModule_ProvideRouterFactory(
      SignInPhoneModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<SignInPhonePresenter> presenterProvider,
      Provider<SignInInteractor.Navigator> interactorListenerProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorListenerProvider != null;
    this.interactorListenerProvider = interactorListenerProvider;
  }

  @Override
  public SignInPhoneRouter get() {
    return provideRouter();
  }

  public SignInPhoneRouter provideRouter() {
    // The presenter fetched here is the one the module wires to the new listener. The builder's
    // presenter field only works with this listener if its provider yields this same instance.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            presenterProvider.get(),
            interactorListenerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInPhoneRouter> create(
      SignInPhoneModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<SignInPhonePresenter> presenterProvider,
      Provider<SignInInteractor.Navigator> interactorListenerProvider) {
    return new SignInPhoneModule_ProvideRouterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        presenterProvider,
        interactorListenerProvider);
  }
}
