/*
 * Supplies a SafetyNetworkApi from LoggedInModule.provideKokoApiStore, which receives the
 * SafetyRemoteStore given by its Provider.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.api.SafetyNetworkApi;
import com.miritec.safety.api.SafetyRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SafetyRepositoryFactory implements Factory<SafetyNetworkApi> {
  private final LoggedInModule module;

  private final Provider<SafetyRemoteStore> safetyClientProvider;

  public SafetyRepositoryFactory(
      LoggedInModule module, Provider<SafetyRemoteStore> safetyClientProvider) {
    // The asserts check only when assertions are enabled. Otherwise a null module or provider is
    // stored and fails in get.
    assert module != null;
    this.module = module;
    assert safetyClientProvider != null;
    this.safetyClientProvider = safetyClientProvider;
  }

  /**
   * Nothing is cached between calls, and a null result from the module throws NullPointerException
   * with this message.
   */
  @Override
  public SafetyNetworkApi get() {
    return Preconditions.checkNotNull(
        module.provideKokoApiStore(safetyClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SafetyNetworkApi> create(
      LoggedInModule module, Provider<SafetyRemoteStore> safetyClientProvider) {
    return new SafetyRepositoryFactory(module, safetyClientProvider);
  }
}
