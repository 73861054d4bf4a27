/*
 * Adapts LoggedOutModule.provideNetworkStatus to a Dagger Factory. Each get call asks the provider
 * for a RemoteApiClient and returns the status stream taken from that client's network manager,
 * null-checked.
 */
package com.miritec.koko.logged_out;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.model_store.base.remotestore.RemoteApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import javax.inject.Provider;

public final class LoggedOutModule_ProvideNetworkStatusFactory implements Factory<Observable<NetworkManager.Status>> {
  private final LoggedOutModule module;

  private final Provider<RemoteApiClient> remoteApiClientProvider;

  public LoggedOutModule_ProvideNetworkStatusFactory(
      LoggedOutModule module, Provider<RemoteApiClient> remoteApiClientProvider) {
    assert module != null;
    this.module = module;
    assert remoteApiClientProvider != null;
    this.remoteApiClientProvider = remoteApiClientProvider;
  }

  @Override
  public Observable<NetworkManager.Status> get() {
    // If the network manager returns a null stream, checkNotNull throws a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.provideNetworkStatus(remoteApiClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<NetworkManager.Status>> create(
      LoggedOutModule module, Provider<RemoteApiClient> remoteApiClientProvider) {
    return new LoggedOutModule_ProvideNetworkStatusFactory(module, remoteApiClientProvider);
  }
}
