/*
 * Produces a JoinRouter by passing the provided Application to JoinModule.provideRouter on each
 * get() and rejecting a null result.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JoinRouter_Factory implements Factory<JoinRouter> {
  private final JoinModule module;

  private final Provider<Application> applicationProvider;

  public JoinRouter_Factory(JoinModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public JoinRouter get() {
    // A null from provideRouter throws NullPointerException here instead of reaching
    // JoinInteractor as a null router, where setInteractor would fail.
    return Preconditions.checkNotNull(
        module.provideRouter(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JoinRouter> create(JoinModule module, Provider<Application> applicationProvider) {
    return new JoinRouter_Factory(module, applicationProvider);
  }
}
