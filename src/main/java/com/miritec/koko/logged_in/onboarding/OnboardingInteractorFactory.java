/*
 * Builds an OnboardingInteractor on each get by pulling a subscribe scheduler, an observe
 * scheduler and a router from their providers and passing them to the module's provider method;
 * create is a static shorthand for the constructor.
 */
package com.miritec.koko.logged_in.onboarding;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class OnboardingInteractorFactory implements Factory<OnboardingInteractor> {
  private final OnboardingModule module;
  private final Provider<Scheduler> subscribeSchedulerProvider;
  private final Provider<Scheduler> observeSchedulerProvider;
  private final Provider<OnboardingRouter> routerProvider;

  public OnboardingInteractorFactory(OnboardingModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<OnboardingRouter> routerProvider) {  
    // These asserts reject null arguments only when the JVM runs with assertions enabled;
    // otherwise a null provider fails later inside get.
    assert module != null;
    this.module = module;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  @Override
  public OnboardingInteractor get() {  
    // Each call takes new values from the three providers in argument order; a null result from
    // the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideOnboardingInteractor(subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), routerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OnboardingInteractor> create(OnboardingModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<OnboardingRouter> routerProvider) {  
    return new OnboardingInteractorFactory(module, subscribeSchedulerProvider, observeSchedulerProvider, routerProvider);
  }
}
