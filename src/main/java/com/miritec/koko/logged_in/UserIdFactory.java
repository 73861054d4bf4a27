/*
 * Supplies the user id string by passing a Context from its provider to the module's provideUserId
 * on each get.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Dagger factory for LoggedInModule.provideUserId. */
public final class UserIdFactory implements Factory<String> {
  private final LoggedInModule module;

  private final Provider<Context> contextProvider;

  public UserIdFactory(LoggedInModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // The Context is fetched anew per call; a null id from the module fails here with
    // NullPointerException rather than reaching the injection target.
    return Preconditions.checkNotNull(module.provideUserId(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(LoggedInModule module, Provider<Context> contextProvider) {
    return new UserIdFactory(module, contextProvider);
  }
}
