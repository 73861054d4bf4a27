/*
 * Dagger factory that supplies the account list's queue of data sources. It calls
 * AccountListModule.createCells with the IO scheduler, main scheduler and Application taken from
 * their providers. Each get call invokes createCells again, so every call yields a new queue of
 * new data sources. A null result from the module is rejected with a NullPointerException.
 */
package com.miritec.koko.settings.account.account_list;

import android.app.Application;

import io.reactivex.Scheduler;

import java.util.Queue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AccountListCellsProvider implements Factory {
  private final AccountListModule module;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public AccountListCellsProvider(AccountListModule module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return provideCells();
  }

  public Queue<AccountListDataSource> provideCells() {
    // Providers are read in the order IO scheduler, main scheduler, Application, which matches the
    // parameter order of createCells.
    return Preconditions.checkNotNull(
        module.createCells(ioSchedulerProvider.get(), mainSchedulerProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Queue<AccountListDataSource>> create(AccountListModule module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new AccountListCellsProvider(module, ioSchedulerProvider, mainSchedulerProvider, applicationProvider); 
  }
}
