/*
 * Dagger factory for the in-app message manager, which RootModule fetches with
 * AppboyInAppMessageManager.getInstance; a null result is rejected.
 */
package com.miritec.koko.root;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideInAppMessageManagerFactory implements Factory<AppboyInAppMessageManager> {
  private final RootModule module;

  public ProvideInAppMessageManagerFactory(RootModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AppboyInAppMessageManager get() {
    // Each get queries the module again, and this factory keeps no instance of its own.
    return Preconditions.checkNotNull(module.getAppboyManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppboyInAppMessageManager> create(RootModule module) {
    return new ProvideInAppMessageManagerFactory(module);
  }
}
