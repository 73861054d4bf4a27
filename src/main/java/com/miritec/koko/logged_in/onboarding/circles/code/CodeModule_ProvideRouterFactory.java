/*
 * Supplies a CodeRouter by pulling one value from each of seven providers and passing them to
 * CodeModule.provideRouter. Each get calls provideRouter again, which builds a new router and
 * interactor and overwrites the module's stored interactor, so the interactor factory returns
 * whichever was built last. Providers are only stored in the constructor and only read in get, so
 * a failing dependency surfaces at get time.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.app.Application;

import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

public final class CodeModule_ProvideRouterFactory implements Factory<CodeRouter> {
  private final CodeModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Scheduler> subscribeSchedulerProvider;
  private final Provider<Scheduler> observeSchedulerProvider;
  private final Provider<CodePresenter> presenterProvider;
  /**
   * Named interactorProvider but supplies the shared circles ScreenListener, which becomes the
   * CodeInteractor's target for join and create-circle events.
   */
  private final Provider<CirclesInteractor.ScreenListener> interactorProvider;
  private final Provider<Flowable<List<CircleEntity>>> circlesStreamProvider;
  private final Provider<CircleCodesStateManager> codeServiceProvider;

  public CodeModule_ProvideRouterFactory(
      CodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CodePresenter> presenterProvider,
      Provider<CirclesInteractor.ScreenListener> interactorProvider,
      Provider<Flowable<List<CircleEntity>>> circlesStreamProvider,
      Provider<CircleCodesStateManager> codeServiceProvider) {
    // Asserts run only with JVM assertions enabled; without them null providers are stored and
    // fail in get with NullPointerException.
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
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert circlesStreamProvider != null;
    this.circlesStreamProvider = circlesStreamProvider;
    assert codeServiceProvider != null;
    this.codeServiceProvider = codeServiceProvider;
  }

  @Override
  public CodeRouter get() {  
    // The first Scheduler is used by the interactor to run validation and the second to deliver
    // results, so swapping those two providers swaps where each step runs.
    return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), presenterProvider.get(), interactorProvider.get(), circlesStreamProvider.get(), codeServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CodeRouter> create(
      CodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<CodePresenter> presenterProvider,
      Provider<CirclesInteractor.ScreenListener> interactorProvider,
      Provider<Flowable<List<CircleEntity>>> circlesStreamProvider,
      Provider<CircleCodesStateManager> codeServiceProvider) {  
    // Static entry point equivalent to calling the constructor.
    return new CodeModule_ProvideRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, interactorProvider, circlesStreamProvider, codeServiceProvider);
  }
}
