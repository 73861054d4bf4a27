/*
 * Adapts LoggedOutModule.provideRemoteStore to a Dagger Factory. Each get call asks for a context
 * and builds a new RemoteApiClient from it, null-checked.
 */
package com.miritec.koko.logged_out;

import android.content.Context;

import com.miritec.model_store.base.remotestore.RemoteApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggedOutModule_ProvideRemoteStoreFactory implements Factory<RemoteApiClient> {
  private final LoggedOutModule module;

  private final Provider<Context> contextProvider;

  public LoggedOutModule_ProvideRemoteStoreFactory(
      LoggedOutModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteApiClient get() {
    // Because a new client is made on every call, consumers that use this factory directly do not
    // share a client.
    return Preconditions.checkNotNull(
        module.provideRemoteStore(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RemoteApiClient> create(
      LoggedOutModule module, Provider<Context> contextProvider) {
    return new LoggedOutModule_ProvideRemoteStoreFactory(module, contextProvider);
  }
}
