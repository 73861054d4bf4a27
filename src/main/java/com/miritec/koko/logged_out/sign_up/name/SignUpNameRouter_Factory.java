/*
 * Builds the router through SignUpNameModule.provideRouter, pulling a value from each of the six
 * providers on every get call. provideRouter also creates and stores the interactor. This get must
 * therefore run before SignUpNameInteractor_Factory.get, which reads that stored instance and
 * throws if it is still null. The constructor's assertions catch null providers only when
 * assertions are enabled.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.app.Application;

import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class SignUpNameRouter_Factory implements Factory<SignUpNameRouter> {
  private final SignUpNameModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<SignUpNamePresenter> presenterProvider;

  private final Provider<SignUpInteractor.ScreenListener> listenerProvider;

  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  @Override
  public SignUpNameRouter get() {  
    // Arguments are matched to provideRouter by position. Swapping the two scheduler providers
    // would swap the io and ui schedulers handed to the interactor with no error.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            uiSchedulerProvider.get(),
            presenterProvider.get(),
            listenerProvider.get(),
            activityEventsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null provider fails here only when assertions are enabled. Otherwise it fails later, at the
   * first get.
   */
  public SignUpNameRouter_Factory(SignUpNameModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<SignUpNamePresenter> presenterProvider, Provider<SignUpInteractor.ScreenListener> listenerProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {  
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
  }

  /**
   * Static entry point taking the same arguments in the same order as the constructor.
   */
  public static Factory<SignUpNameRouter> create(SignUpNameModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<SignUpNamePresenter> presenterProvider, Provider<SignUpInteractor.ScreenListener> listenerProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {  
    return new SignUpNameRouter_Factory(module, applicationProvider, ioSchedulerProvider, uiSchedulerProvider, presenterProvider, listenerProvider, activityEventsProvider);
  }
}
