/*
 * Supplies an EmergencyCallerPresenter to Dagger. Each get call asks the component's createView
 * method for the presenter and throws if it returns null, so consumers never receive a null
 * presenter.
 */
package com.miritec.koko.safety.emergency_caller;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmergencyCallerPresenterFactory implements Factory<EmergencyCallerPresenter> {
  private final EmergencyCallerComponent module;

  public EmergencyCallerPresenterFactory(EmergencyCallerComponent module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EmergencyCallerPresenter get() {
    return Preconditions.checkNotNull(
        module.createView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EmergencyCallerPresenter> create(EmergencyCallerComponent module) {
    return new EmergencyCallerPresenterFactory(module);
  }
}
