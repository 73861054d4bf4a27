/*
 * Supplies a SafetyRemoteStore built by LoggedInModule.provideSafetyApiClient from an Android
 * Context. SafetyApiFactory and SafetyRepositoryFactory both depend on this store type.
 */
package com.miritec.koko.logged_in;

import android.content.Context;
import com.miritec.safety.api.SafetyRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SafetyClientFactory implements Factory<SafetyRemoteStore> {
  private final LoggedInModule module;

  private final Provider<Context> contextProvider;

  public SafetyClientFactory(LoggedInModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * The Context is taken from its Provider on every call, and a null client throws
   * NullPointerException from checkNotNull.
   */
  @Override
  public SafetyRemoteStore get() {
    return Preconditions.checkNotNull(
        module.provideSafetyApiClient(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SafetyRemoteStore> create(
      LoggedInModule module, Provider<Context> contextProvider) {
    return new SafetyClientFactory(module, contextProvider);
  }
}
