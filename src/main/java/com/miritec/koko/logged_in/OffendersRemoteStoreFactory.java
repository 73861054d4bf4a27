/*
 * Supplies an OffendersRemoteStore by passing the SafetyApi from its Provider to
 * LoggedInModule.provideOffendersRemoteStore. SafetyApi is the type SafetyApiFactory produces, and
 * that factory in turn takes the SafetyRemoteStore type that SafetyClientFactory supplies.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.model_store.offender.OffendersRemoteStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class OffendersRemoteStoreFactory implements Factory<OffendersRemoteStore> {
  private final LoggedInModule module;

  private final Provider<SafetyApi> safetyApiProvider;

  public OffendersRemoteStoreFactory(
      LoggedInModule module, Provider<SafetyApi> safetyApiProvider) {
    assert module != null;
    this.module = module;
    assert safetyApiProvider != null;
    this.safetyApiProvider = safetyApiProvider;
  }

  /**
   * A null store from the module throws NullPointerException with the message given here.
   */
  @Override
  public OffendersRemoteStore get() {
    return Preconditions.checkNotNull(
        module.provideOffendersRemoteStore(safetyApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OffendersRemoteStore> create(
      LoggedInModule module, Provider<SafetyApi> safetyApiProvider) {
    return new OffendersRemoteStoreFactory(module, safetyApiProvider);
  }
}
