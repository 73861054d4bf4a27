/*
 * Dagger factory that provides a SelectionListener by having RootModule wrap the supplied Context
 * in a LoadingStateHelper.
 */
package com.miritec.koko.root;

import android.content.Context;

import com.miritec.koko.utilities.SelectionListener;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideProgressHelperFactory implements Factory<SelectionListener> {
  private final RootModule module;
  private final Provider<Context> contextProvider;

  public ProvideProgressHelperFactory(RootModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SelectionListener get() {
    // The declared type is the interface, so consumers see only SelectionListener; a null result
    // throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.createProgressHelper(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SelectionListener> create(RootModule module, Provider<Context> contextProvider) {
    return new ProvideProgressHelperFactory(module, contextProvider);
  }
}
