/*
 * Supplies an EmergencyCallerInteractor to Dagger by asking the component for its interactor on
 * every get call. A null from the component raises an error instead of being handed to the
 * consumer.
 */
package com.miritec.koko.safety.emergency_caller;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyCallerInteractorFactory implements Factory<EmergencyCallerInteractor> {
  private final EmergencyCallerComponent module;

  public EmergencyCallerInteractorFactory(EmergencyCallerComponent module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EmergencyCallerInteractor get() {
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyCallerInteractor> create(EmergencyCallerComponent module) {
    return new EmergencyCallerInteractorFactory(module);
  }
}
