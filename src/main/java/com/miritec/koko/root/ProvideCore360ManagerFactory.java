/*
 * Dagger factory that returns the EventBus which RootModule obtains from EventBus.getInstance,
 * rejecting a null result.
 */
package com.miritec.koko.root;

import com.miritec.android.core360.bus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideCore360ManagerFactory implements Factory<EventBus> {
  private final RootModule module;

  public ProvideCore360ManagerFactory(RootModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventBus get() {
    // The module is asked again on every call; a null from it throws NullPointerException here
    // instead of reaching consumers.
    return Preconditions.checkNotNull(module.getCore360Manager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventBus> create(RootModule module) {
    return new ProvideCore360ManagerFactory(module);
  }
}
