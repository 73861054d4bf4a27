/*
 * Adapts CreatorRelationModule.provideRouter to a Dagger Factory. It keeps the module plus one
 * provider for each of the method's five parameters: application, both schedulers, presenter and
 * join-screen handler. Each get call pulls a fresh value from every provider and calls
 * provideRouter, which builds a new router and interactor, links them to the presenter, and
 * replaces the interactor the module caches for getInteractor. The result is null-checked before
 * it is returned.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import android.app.Application;

import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class CreatorRelationModule_ProvideRouterFactory implements Factory<CreatorRelationRouter> {
  private final CreatorRelationModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<CreatorRelationPresenter> presenterProvider;

  private final Provider<JoinInteractor.JoinScreenHandler> joinScreenHandlerProvider;

  public CreatorRelationModule_ProvideRouterFactory(
      CreatorRelationModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CreatorRelationPresenter> presenterProvider,
      Provider<JoinInteractor.JoinScreenHandler> joinScreenHandlerProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null provider shows up
    // as a NullPointerException when get is called.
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
    assert joinScreenHandlerProvider != null;
    this.joinScreenHandlerProvider = joinScreenHandlerProvider;
  }

  @Override
  public CreatorRelationRouter get() {
    // Arguments are evaluated left to right, so the providers are asked in parameter order. Every
    // call also overwrites the interactor the module keeps, which the interactor factory later
    // returns.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            presenterProvider.get(),
            joinScreenHandlerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that takes the same six arguments as the constructor.
   */
  public static Factory<CreatorRelationRouter> create(
      CreatorRelationModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CreatorRelationPresenter> presenterProvider,
      Provider<JoinInteractor.JoinScreenHandler> joinScreenHandlerProvider) {
    return new CreatorRelationModule_ProvideRouterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        presenterProvider,
        joinScreenHandlerProvider);
  }
}
