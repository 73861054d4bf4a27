/*
 * Supplies CreateRouter instances by handing the Application from its provider to
 * CreateModule.provideRouter, which constructs a new router each time.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CreateRouter_Factory implements Factory<CreateRouter> {
  private final CreateModule module;

  private final Provider<Application> appProvider;

  public CreateRouter_Factory(CreateModule module, Provider<Application> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public CreateRouter get() {
    // A null from provideRouter becomes a NullPointerException carrying the message below, rather
    // than a null router.
    return Preconditions.checkNotNull(
        module.provideRouter(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreateRouter> create(
      CreateModule module, Provider<Application> appProvider) {
    return new CreateRouter_Factory(module, appProvider);
  }
}
