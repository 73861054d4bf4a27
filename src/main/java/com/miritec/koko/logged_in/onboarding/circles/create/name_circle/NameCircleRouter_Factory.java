/*
 * Supplies NameCircleRouter instances by passing eight provider values to
 * NameCircleModule.provideRouter, which also builds the interactor as a side effect. Each get asks
 * every provider afresh, and the module's stored interactor is replaced by the one made in that
 * call.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class NameCircleRouter_Factory implements Factory<NameCircleRouter> {
  private final NameCircleModule module;

  private final Provider<Application> appProvider;

  /**
   * Its value becomes the interactor's subscribe scheduler, and mainScheduler's value becomes its
   * observe scheduler.
   */
  private final Provider<Scheduler> ioScheduler;

  private final Provider<Scheduler> mainScheduler;

  private final Provider<NameCirclePresenter> presenterProvider;

  /**
   * Supplies the create flow's navigator, which the interactor calls once the circle name is
   * saved.
   */
  private final Provider<CreateInteractor.ScreenNavigator> navigatorProvider;

  /**
   * Its value fills provideRouter's MemberRepository parameter, and memberStoreProvider's value
   * fills the CircleStore parameter.
   */
  private final Provider<MemberRepository> circleStoreProvider;

  private final Provider<CircleStore> memberStoreProvider;

  private final Provider<Context> contextProvider;

  public NameCircleRouter_Factory(
      NameCircleModule module,
      Provider<Application> appProvider,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<NameCirclePresenter> presenterProvider,
      Provider<CreateInteractor.ScreenNavigator> navigatorProvider,
      Provider<MemberRepository> circleStoreProvider,
      Provider<CircleStore> memberStoreProvider,
      Provider<Context> contextProvider) {
    // These asserts run only with JVM assertions enabled; without them, a null provider shows up
    // as a failure on the first get.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert mainScheduler != null;
    this.mainScheduler = mainScheduler;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert circleStoreProvider != null;
    this.circleStoreProvider = circleStoreProvider;
    assert memberStoreProvider != null;
    this.memberStoreProvider = memberStoreProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NameCircleRouter get() {
    // The argument order must match provideRouter's parameters: application, subscribe scheduler,
    // observe scheduler, presenter, navigator, MemberRepository, CircleStore, context. Because the
    // interactor is created here, this get must run before NameCircleInteractor_Factory.get.
    return Preconditions.checkNotNull(
        module.provideRouter(
            appProvider.get(),
            ioScheduler.get(),
            mainScheduler.get(),
            presenterProvider.get(),
            navigatorProvider.get(),
            circleStoreProvider.get(),
            memberStoreProvider.get(),
            contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that forwards all nine arguments to the constructor.
   */
  public static Factory<NameCircleRouter> create(
      NameCircleModule module,
      Provider<Application> appProvider,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<NameCirclePresenter> presenterProvider,
      Provider<CreateInteractor.ScreenNavigator> navigatorProvider,
      Provider<MemberRepository> circleStoreProvider,
      Provider<CircleStore> memberStoreProvider,
      Provider<Context> contextProvider) {
    return new NameCircleRouter_Factory(
        module,
        appProvider,
        ioScheduler,
        mainScheduler,
        presenterProvider,
        navigatorProvider,
        circleStoreProvider,
        memberStoreProvider,
        contextProvider);
  }
}
