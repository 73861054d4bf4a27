/*
 * Supplies a SafetyApi by passing the SafetyRemoteStore from its Provider to
 * LoggedInModule.provideKokoNetworkApi. SafetyRepositoryFactory takes the same input type to build
 * a SafetyNetworkApi.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.api.SafetyRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SafetyApiFactory implements Factory<SafetyApi> {
  private final LoggedInModule module;

  private final Provider<SafetyRemoteStore> safetyClientProvider;

  public SafetyApiFactory(
      LoggedInModule module, Provider<SafetyRemoteStore> safetyClientProvider) {
    assert module != null;
    this.module = module;
    assert safetyClientProvider != null;
    this.safetyClientProvider = safetyClientProvider;
  }

  /**
   * Each call fetches a SafetyRemoteStore and asks the module again. A null SafetyApi throws
   * NullPointerException from checkNotNull.
   */
  @Override
  public SafetyApi get() {
    return Preconditions.checkNotNull(
        module.provideKokoNetworkApi(safetyClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SafetyApi> create(
      LoggedInModule module, Provider<SafetyRemoteStore> safetyClientProvider) {
    return new SafetyApiFactory(module, safetyClientProvider);
  }
}
