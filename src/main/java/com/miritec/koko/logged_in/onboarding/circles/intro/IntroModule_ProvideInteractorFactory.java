/*
 * Factory that builds an IntroInteractor. It pulls an application, two schedulers, a presenter and
 * a circles listener from their providers and passes them to the module. Nothing is cached here,
 * so each get calls the module again, yields a new interactor and navigator, and replaces the
 * navigator stored in the module.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import android.app.Application;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class IntroModule_ProvideInteractorFactory implements Factory<IntroInteractor> {
  private final IntroModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<IntroPresenter> presenterProvider;

  private final Provider<CirclesInteractor.ScreenListener> circlesListenerProvider;

  @Override
  public IntroInteractor get() {
    // Delegates to provideInteractor with no caching.
    return provideInteractor();
  }

  public IntroModule_ProvideInteractorFactory(
      IntroModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<IntroPresenter> presenterProvider,
      Provider<CirclesInteractor.ScreenListener> circlesListenerProvider) {
    // These checks apply only when the JVM runs with assertions enabled.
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
    assert circlesListenerProvider != null;
    this.circlesListenerProvider = circlesListenerProvider;
  }

  public IntroInteractor provideInteractor() {
    // Arguments are fetched in the module's parameter order, subscribe scheduler first and then
    // observe scheduler. Both share the type Scheduler, so swapping the two providers would
    // silently swap the schedulers. A null result from the module becomes a NullPointerException
    // carrying the message below.
    return Preconditions.checkNotNull(
        module.provideInteractor(
            applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), presenterProvider.get(), circlesListenerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IntroInteractor> create(
      IntroModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<IntroPresenter> presenterProvider,
      Provider<CirclesInteractor.ScreenListener> circlesListenerProvider) {
    return new IntroModule_ProvideInteractorFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, circlesListenerProvider);
  }
}
