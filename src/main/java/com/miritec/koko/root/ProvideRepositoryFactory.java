/*
 * Dagger factory that yields an InAppMessenger built by RootModule.createRepository from the
 * injected Context.
 */
package com.miritec.koko.root;

import android.content.Context;

import com.miritec.koko.utilities.InAppMessenger;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideRepositoryFactory implements Factory<InAppMessenger> {
  private final RootModule module;
  private final Provider<Context> contextProvider;

  public ProvideRepositoryFactory(RootModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public InAppMessenger get() {
    // The split literal joins into one message; the context is requested only when get runs, and
    // each call creates a new messenger.
    return Preconditions.checkNotNull(module.createRepository(contextProvider.get()), "Cannot return " +
            "null from a non-@Nullable @Provides method");
  }

  public static Factory<InAppMessenger> create(RootModule module, Provider<Context> contextProvider) {
    return new ProvideRepositoryFactory(module, contextProvider);
  }
}
