/*
 * Supplies a LoggedInController through LoggedInModule.provideCoreContext, which receives the
 * Application and the Context taken from their Providers.
 */
package com.miritec.koko.logged_in;

import android.app.Application;
import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggedInControllerFactory implements Factory<LoggedInController> {
  private final LoggedInModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Context> contextProvider;

  public LoggedInControllerFactory(
      LoggedInModule module,
      Provider<Application> applicationProvider,
      Provider<Context> contextProvider) {
    // These checks apply only with assertions enabled. A null that slips past them fails in get
    // instead.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * The Application provider is asked before the Context provider on every call. A null controller
   * from the module is turned into a NullPointerException by checkNotNull.
   */
  @Override
  public LoggedInController get() {
    return Preconditions.checkNotNull(
        module.provideCoreContext(applicationProvider.get(), contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoggedInController> create(
      LoggedInModule module,
      Provider<Application> applicationProvider,
      Provider<Context> contextProvider) {
    return new LoggedInControllerFactory(module, applicationProvider, contextProvider);
  }
}
