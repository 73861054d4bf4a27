/*
 * Fills a FalxManager's repository, monitor store and context fields from three providers it
 * receives at construction. The component builds one instance through create and calls
 * injectMembers on each manager it is asked to inject.
 */
package com.miritec.falx;

import android.content.Context;

import com.miritec.falx.data.Repository;
import com.miritec.falx.monitor_store.MonitorStore;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class FalxMembersInjector implements MembersInjector<FalxManager> {
  private final Provider<Repository> repositoryProvider;
  private final Provider<MonitorStore> monitorStoreProvider;
  private final Provider<Context> contextProvider;

  public FalxMembersInjector(Provider<Repository> repositoryProvider, Provider<MonitorStore> monitorStoreProvider, Provider<Context> contextProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, inside injectMembers.
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert monitorStoreProvider != null;
    this.monitorStoreProvider = monitorStoreProvider;  
    assert contextProvider != null;
    this.contextProvider = contextProvider;  
  }

  public static MembersInjector<FalxManager> create(Provider<Repository> repositoryProvider, Provider<MonitorStore> monitorStoreProvider, Provider<Context> contextProvider) {  
    return new FalxMembersInjector(repositoryProvider, monitorStoreProvider, contextProvider);
  }

  @Override
  public void injectMembers(FalxManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field takes a fresh get() on every call, so whether managers share instances depends on
    // the providers passed in.
    instance.repository = repositoryProvider.get();  
    instance.monitorStore = monitorStoreProvider.get();  
    instance.context = contextProvider.get();  
  }
}
