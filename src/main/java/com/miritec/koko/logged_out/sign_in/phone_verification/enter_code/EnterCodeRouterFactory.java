/*
 * Dagger factory that builds an EnterCodeRouter by taking one value from each of six providers and
 * passing them, in a fixed order, to EnterCodeModule.provideRouter. The static create method takes
 * the same arguments as the constructor. get() is where the work happens, and each call to it runs
 * provideRouter again with fresh provider values. A null result is rejected rather than returned.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import android.app.Application;

import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class EnterCodeRouterFactory implements Factory<EnterCodeRouter> {
  private final EnterCodeModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<EnterCodePresenter> presenterProvider;

  private final Provider<PhoneVerificationInteractor.ScreenActions> interactorProvider;

  private final Provider<PhoneVerificationUtil> phoneVerificationUtilProvider;

  public EnterCodeRouterFactory(
      EnterCodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EnterCodePresenter> presenterProvider,
      Provider<PhoneVerificationInteractor.ScreenActions> interactorProvider,
      Provider<PhoneVerificationUtil> phoneVerificationUtilProvider) {
    // These assert checks run only when Java assertions are enabled; otherwise a null argument is
    // stored and fails only when get() dereferences it.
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
  public EnterCodeRouter get() {
    // Both schedulers have the type Scheduler, so the compiler cannot catch a swap; the io
    // scheduler goes first and the main scheduler second. Preconditions.checkNotNull throws
    // NullPointerException with this message if provideRouter returns null.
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

  public static Factory<EnterCodeRouter> create(
      EnterCodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<EnterCodePresenter> presenterProvider,
      Provider<PhoneVerificationInteractor.ScreenActions> interactorProvider,
      Provider<PhoneVerificationUtil> phoneVerificationUtilProvider) {
    return new EnterCodeRouterFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        interactorProvider,
        phoneVerificationUtilProvider);
  }
}
