/*
 * Dagger factory that builds the AccountListManager by passing the Application and the cells queue
 * from their providers to AccountListModule.createManager. The manager receives whatever queue the
 * cells provider returns at the time of the call. A null manager from the module is rejected with
 * a NullPointerException.
 */
package com.miritec.koko.settings.account.account_list;

import android.app.Application;

import java.util.Queue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AccountListManagerProvider implements Factory {
  private final AccountListModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Queue<AccountListDataSource>> cellsProvider;

  public AccountListManagerProvider(AccountListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<AccountListDataSource>> cellsProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert cellsProvider != null;
    this.cellsProvider = cellsProvider;
  }

  @Override
  public Object get() {
    return provideManager();
  }

  public AccountListManager provideManager() {
    // Each call reads both providers and builds a new manager, and createManager casts the
    // Application to AppComponent.
    return Preconditions.checkNotNull(
        module.createManager(applicationProvider.get(), cellsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountListManager> create(AccountListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<AccountListDataSource>> cellsProvider) {
    return new AccountListManagerProvider(module, applicationProvider, cellsProvider); 
  }
}
