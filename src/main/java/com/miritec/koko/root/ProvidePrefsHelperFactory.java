/*
 * Dagger factory that makes a DriveAnalysisManager from the current Context through
 * RootModule.createPrefsHelper, rejecting null.
 */
package com.miritec.koko.root;

import android.content.Context;

import com.miritec.koko.utilities.DriveAnalysisManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePrefsHelperFactory implements Factory<DriveAnalysisManager> {
  private final RootModule module;
  private final Provider<Context> contextProvider;

  public ProvidePrefsHelperFactory(RootModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DriveAnalysisManager get() {
    // The context is fetched on each call, so the provider must be able to supply one whenever
    // this factory is asked, and every call builds a new manager.
    return Preconditions.checkNotNull(module
    .createPrefsHelper(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DriveAnalysisManager> create(
      RootModule module, Provider<Context> contextProvider) {
    return new ProvidePrefsHelperFactory(module, contextProvider);
  }
}
