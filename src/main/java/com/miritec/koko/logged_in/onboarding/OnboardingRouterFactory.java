/*
 * Creates an OnboardingRouter on each get by passing the Application from its provider to the
 * module's router method; create wraps the constructor.
 */
package com.miritec.koko.logged_in.onboarding;

import android.app.Application;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class OnboardingRouterFactory implements Factory<OnboardingRouter> {
  private final OnboardingModule module;
  private final Provider<Application> applicationProvider;

  public OnboardingRouterFactory(OnboardingModule module, Provider<Application> applicationProvider) {  
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public OnboardingRouter get() {  
    // A null from the module becomes a NullPointerException carrying this message, so get never
    // returns null.
    return Preconditions.checkNotNull(
        module.provideOnboardingRouter(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OnboardingRouter> create(OnboardingModule module,
      Provider<Application> applicationProvider) {  
    return new OnboardingRouterFactory(module, applicationProvider);
  }
}
