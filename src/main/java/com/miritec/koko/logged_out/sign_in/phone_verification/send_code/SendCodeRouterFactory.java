/*
 * Dagger factory that builds a SendCodeRouter by taking one value from each of six providers and
 * calling SendCodeModule.provideRouter. provideRouter also creates a SendCodeInteractor and links
 * it to the presenter. So each get() call here produces a new router and a new interactor, and
 * replaces the interactor the module holds.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.app.Application;

import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class SendCodeRouterFactory implements Factory<SendCodeRouter> {
  private final SendCodeModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<SendCodePresenter> presenterProvider;

  private final Provider<PhoneVerificationInteractor.ScreenActions> interactorProvider;

  private final Provider<PhoneVerificationUtil> phoneVerificationUtilProvider;

  public SendCodeRouterFactory(
      SendCodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SendCodePresenter> presenterProvider,
      Provider<PhoneVerificationInteractor.ScreenActions> interactorProvider,
      Provider<PhoneVerificationUtil> phoneVerificationUtilProvider) {
    // Assertions are checked only when they are enabled at run time; otherwise a null provider
    // shows up later, in get().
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
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert phoneVerificationUtilProvider != null;
    this.phoneVerificationUtilProvider = phoneVerificationUtilProvider;
  }

  @Override
  public SendCodeRouter get() {
    // The io scheduler becomes provideRouter's subscribeScheduler and the main scheduler its
    // observeScheduler, so the SMS request runs on io and its callbacks arrive on main. Swapping
    // the two would still compile, because both have the type Scheduler.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            presenterProvider.get(),
            interactorProvider.get(),
            phoneVerificationUtilProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static form of the constructor, with identical arguments.
   */
  public static Factory<SendCodeRouter> create(
      SendCodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SendCodePresenter> presenterProvider,
      Provider<PhoneVerificationInteractor.ScreenActions> interactorProvider,
      Provider<PhoneVerificationUtil> phoneVerificationUtilProvider) {
    return new SendCodeRouterFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        interactorProvider,
        phoneVerificationUtilProvider);
  }
}
