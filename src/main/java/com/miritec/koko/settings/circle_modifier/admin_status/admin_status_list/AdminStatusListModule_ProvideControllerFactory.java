/*
 * Dagger factory that builds an AdminStatusListController on each get. It fetches the application
 * and the manager queue from their providers and calls the module's provideController.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Queue;

import javax.inject.Provider;

public final class AdminStatusListModule_ProvideControllerFactory implements Factory {
  private final AdminStatusListModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Queue<AdminStatusListManager>> queueProvider;

  public AdminStatusListModule_ProvideControllerFactory(
      AdminStatusListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<AdminStatusListManager>> queueProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert queueProvider != null;
    this.queueProvider = queueProvider;
  }

  public AdminStatusListController provideController() {
    // checkNotNull turns a null from the module into a NullPointerException carrying the given
    // message, so this method never returns null.
    return Preconditions.checkNotNull(
        module.provideController(applicationProvider.get(), queueProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AdminStatusListController> create(
      AdminStatusListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<AdminStatusListManager>> queueProvider) {
    return new AdminStatusListModule_ProvideControllerFactory(module, applicationProvider, queueProvider);
  }

  @Override
  public Object get() {
    // Each call runs the module method again, which constructs a new controller every time.
    return provideController();
  }
}
