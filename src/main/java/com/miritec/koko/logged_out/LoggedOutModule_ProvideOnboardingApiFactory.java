/*
 * Adapts LoggedOutModule.provideOnboardingApi to a Dagger Factory. Each get call asks for a
 * context and builds a new OnboardingApiClient from it, null-checked.
 */
package com.miritec.koko.logged_out;

import android.content.Context;

import com.miritec.onboarding.api.OnboardingApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggedOutModule_ProvideOnboardingApiFactory implements Factory<OnboardingApiClient> {
  private final LoggedOutModule module;

  private final Provider<Context> contextProvider;

  public LoggedOutModule_ProvideOnboardingApiFactory(
      LoggedOutModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public OnboardingApiClient get() {
    // provideOnboardingApi always constructs a new client, so this check cannot fail with the
    // module as written.
    return Preconditions.checkNotNull(
        module.provideOnboardingApi(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OnboardingApiClient> create(
      LoggedOutModule module, Provider<Context> contextProvider) {
    return new LoggedOutModule_ProvideOnboardingApiFactory(module, contextProvider);
  }
}
