/*
 * Supplies an EmergencyContactsRouter for Dagger. Each get call reads the Application from its
 * provider and has the module build a new router around it, throwing if the module returns null.
 */
package com.miritec.koko.safety.emergency_contacts;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmergencyContactsRouterFactory implements Factory<EmergencyContactsRouter> {
  private final EmergencyContactsModule module;

  private final Provider<Application> applicationProvider;

  public EmergencyContactsRouterFactory(
      EmergencyContactsModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public EmergencyContactsRouter get() {
    // Because provideRouter casts the Application to AppComponent, an application that does not
    // implement it ends here with a ClassCastException.
    return Preconditions.checkNotNull(
        module.provideRouter(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsRouter> create(
      EmergencyContactsModule module, Provider<Application> applicationProvider) {
    return new EmergencyContactsRouterFactory(module, applicationProvider);
  }
}
