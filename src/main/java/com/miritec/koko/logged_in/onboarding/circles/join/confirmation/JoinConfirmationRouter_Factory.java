/*
 * Builds the confirmation router by fetching five values (application, both schedulers, presenter
 * and screen handler) and passing them to JoinConfirmationModule.provideRouter. That call also
 * creates an interactor and stores it on the module, so each get() here replaces the module's
 * interactor as a side effect. The result is null-checked.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import android.app.Application;

import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class JoinConfirmationRouter_Factory implements Factory<JoinConfirmationRouter> {
  private final JoinConfirmationModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<JoinConfirmationPresenter> presenterProvider;

  private final Provider<JoinInteractor.JoinScreenHandler> handlerProvider;

  public JoinConfirmationRouter_Factory(
      JoinConfirmationModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<JoinConfirmationPresenter> presenterProvider,
      Provider<JoinInteractor.JoinScreenHandler> handlerProvider) {
    // Null providers are caught here only when assertions are enabled; otherwise the failure shows
    // up in get().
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
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public JoinConfirmationRouter get() {
    // Arguments are evaluated left to right, so the presenter exists before the handler is
    // fetched. Fetching the handler may construct the join flow's interactor and router, since
    // JoinScreenHandler_Factory asks for the interactor.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            presenterProvider.get(),
            handlerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JoinConfirmationRouter> create(
      JoinConfirmationModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<JoinConfirmationPresenter> presenterProvider,
      Provider<JoinInteractor.JoinScreenHandler> handlerProvider) {
    // Equivalent to the constructor; no work happens until get().
    return new JoinConfirmationRouter_Factory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, handlerProvider);
  }
}
