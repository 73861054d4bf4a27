/*
 * Builds the EmergencyContactsRemoteStore from two dependencies, a SafetyRemoteStore and an
 * EventBus. Both are resolved from providers on every get() and passed to the module's
 * provideEmergencyContactsRemoteStore in that order. The module's result is null-checked before it
 * is returned.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.safety.api.SafetyRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsRemoteStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmergencyContactsRemoteStoreFactory implements Factory<EmergencyContactsRemoteStore> {
  private final LoggedInModule module;

  private final Provider<SafetyRemoteStore> safetyApiProvider;

  private final Provider<EventBus> coreServiceProvider;

  /**
   * Argument order is the SafetyRemoteStore provider, then the EventBus provider, and create
   * relies on the same order. The two Provider parameters have different type arguments, so
   * swapping them fails to compile.
   */
  public EmergencyContactsRemoteStoreFactory(LoggedInModule module,
      Provider<SafetyRemoteStore> safetyApiProvider,
      Provider<EventBus> coreServiceProvider) {
    assert module != null;
    this.module = module;
    assert safetyApiProvider != null;
    this.safetyApiProvider = safetyApiProvider;
    assert coreServiceProvider != null;
    this.coreServiceProvider = coreServiceProvider;
  }

  @Override
  public EmergencyContactsRemoteStore get() {
    return provideEmergencyContactsRemoteStore();
  }

  public EmergencyContactsRemoteStore provideEmergencyContactsRemoteStore() {
    return Preconditions.checkNotNull(module.provideEmergencyContactsRemoteStore(safetyApiProvider.get(), coreServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyContactsRemoteStore> create(LoggedInModule module,
      Provider<SafetyRemoteStore> safetyApiProvider,
      Provider<EventBus> coreServiceProvider) {
    return new EmergencyContactsRemoteStoreFactory(module, safetyApiProvider, coreServiceProvider);
  }
}
