/*
 * Adapts PillarModule.provideRouter to a Dagger factory. Each get pulls one value from each of the
 * six providers and passes them on in order, so every call builds a new router together with a new
 * interactor wired to the supplied presenter.
 */
package com.miritec.koko.pillardi;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PillarModuleProvideRouterFactory implements Factory {
  private final PillarModule module;
  private final Provider<Application> application;
  /**
   * The two scheduler providers share a type, so their order matters: the first becomes the
   * interactor's subscribe scheduler and the second its observe scheduler.
   */
  private final Provider<Scheduler> ioScheduler;  
  private final Provider<Scheduler> mainScheduler;
  private final Provider<PillarPresenter> presenter;
  private final Provider<Observable<CircleEntity>> circleObservable;
  private final Provider<EventBus> messenger;

  @Override
  public Object get() {
    return createRouter();
  }

  public PillarModuleProvideRouterFactory(PillarModule module, Provider<Application> application, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<PillarPresenter> presenter, Provider<Observable<CircleEntity>> circleObservable, Provider<EventBus> messenger) {  
    // These asserts run only with Java assertions enabled; without them a null provider surfaces
    // as a NullPointerException from createRouter.
    assert module != null;
    this.module = module;
    assert application != null;
    this.application = application;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert mainScheduler != null;
    this.mainScheduler = mainScheduler;
    assert presenter != null;
    this.presenter = presenter;
    assert circleObservable != null;
    this.circleObservable = circleObservable;
    assert messenger != null;
    this.messenger = messenger;
  }

  public PillarRouter createRouter() {  
    // The providers are read in argument order, from application first to messenger last; a null
    // router from the module throws with the given message.
    return Preconditions.checkNotNull(
        module.provideRouter(application.get(), ioScheduler.get(), mainScheduler.get(), presenter.get(), circleObservable.get(), messenger.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PillarRouter> create(PillarModule module, Provider<Application> application, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<PillarPresenter> presenter, Provider<Observable<CircleEntity>> circleObservable, Provider<EventBus> messenger) {  
    return new PillarModuleProvideRouterFactory(module, application, ioScheduler, mainScheduler, presenter, circleObservable, messenger);
  }
}
